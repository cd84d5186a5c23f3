package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Toggles the time view each run, giving a blinking display; albumArtVisible serves as the blink
 * phase.
 */
final class IndicatorBlinkRunnableAlt implements Runnable
{

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            // Visibility 0 shows the view; 4 hides it but keeps its layout space.
            if(radio.albumArtVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            boolean flag;
            if(!radio.albumArtVisible)
                flag = true;
            else
                flag = false;
            radio.albumArtVisible = flag;
        }
    }

    final Radio93646 radio;

    IndicatorBlinkRunnableAlt(Radio93646 activity)
    {
        radio = activity;
    }
}
