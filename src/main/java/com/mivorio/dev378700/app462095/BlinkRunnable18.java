/*
 * Toggles the current-time view between visible and invisible, then flips Radio93706's shared
 * blinkVisible flag so the next run shows the other state; it does nothing while the view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable18
implements Runnable
{
    final Radio93706 radio;

    BlinkRunnable18(Radio93706 radio)
    {
        this.radio = radio;
    }

    @Override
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
}
