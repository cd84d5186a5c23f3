/*
 * Keeps the chooser's popup in step with layout passes: it is dismissed once the chooser view
 * stops being shown, and otherwise shown again with the provider told its sub-UI is visible.
 */
package com.mivorio.dev378700.app462095;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
    implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    ChooserLayoutListener(ActivityChooserView activitychooserview)
    {
        view = activitychooserview;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Layouts that happen while no popup is showing are ignored.
        if(view.isShowingPopup())
        {
            if(!view.isShown())
                view.getPopupWindow().dismiss();
            else
            {
                view.getPopupWindow().show();
                // The provider may be null, and in that case only the popup is reshown.
                if(view.provider != null)
                    view.provider.subUiVisibilityChanged(true);
            }
        }
    }

    final ActivityChooserView view;
}
