/*
 * Each run flips the current-time view between visible and invisible and inverts blinkVisible, so
 * successive runs alternate; when the view is null, neither the view nor the flag changes.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable7 implements Runnable
{
    final Radio93710 radio;

    BlinkRunnable7(Radio93710 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.blinkVisible)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
