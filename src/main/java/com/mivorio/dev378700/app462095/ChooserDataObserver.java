/*
 * Forwards data-set events to ActivityChooserView's adapter: a change becomes notifyDataSetChanged
 * and an invalidation becomes notifyDataSetInvalidated.
 */
package com.mivorio.dev378700.app462095;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserDataObserver(ActivityChooserView bundle) {
        super();
        chooser = bundle;
    }

    @Override
    public final void onChanged() {
        // chooser.adapter must be non-null whenever an event arrives.
        super.onChanged();
        chooser.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooser.adapter.notifyDataSetInvalidated();
    }
}
