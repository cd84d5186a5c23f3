/*
 * Toggles timeCurrentView visibility for Radio93716 on each run: a true blinkVisible shows the
 * view, then flips so the next run hides it. It never reposts itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class PlayingBlinkTask2
    implements Runnable
{

    PlayingBlinkTask2(Radio93716 radio93716)
    {
        radio = radio93716;
    }

    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio93716 radio;
}
