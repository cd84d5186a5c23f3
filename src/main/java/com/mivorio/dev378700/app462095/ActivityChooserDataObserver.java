/*
 * Observes a data set and, on each change, runs the base DataSetObserver handling and then
 * refreshes the views of the ActivityChooserView it was built with.
 */
package com.mivorio.dev378700.app462095;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver
{

    @Override
    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.refreshViews(chooserView);
    }

    final ActivityChooserView chooserView;

    ActivityChooserDataObserver(ActivityChooserView view)
    {
        super();
        chooserView = view;
    }
}
