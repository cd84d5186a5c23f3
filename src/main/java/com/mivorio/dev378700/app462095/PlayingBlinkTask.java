/*
 * Flips timeCurrentView between visible and invisible on each run: with blinkVisible true the view
 * is shown and the flag becomes false, so the next run hides it. It does not repost itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class PlayingBlinkTask
    implements Runnable
{

    PlayingBlinkTask(Radio93715 radio93715)
    {
        radio = radio93715;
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

    final Radio93715 radio;
}
