/*
 * Toggles the current-time view between visible and invisible on each run, using the activity's
 * initialized flag as the blink phase and flipping it afterwards; nothing happens while the view
 * is null, and the runnable does not repost itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class IndicatorBlinkRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.initialized)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            boolean flag;
            if(!radio.initialized)
                flag = true;
            else
                flag = false;
            radio.initialized = flag;
        }
    }

    final Radio93653 radio;

    IndicatorBlinkRunnable(Radio93653 activity)
    {
        radio = activity;
    }
}
