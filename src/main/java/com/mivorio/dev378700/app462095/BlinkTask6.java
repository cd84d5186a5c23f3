/*
 * Makes the activity's current-time view blink. The phase is kept in the activity's blinkVisible
 * flag, and because this task never reposts itself, the caller has to post it again for every
 * blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkTask6
    implements Runnable
{

    BlinkTask6(Radio93694 radio)
    {
        this.radio = radio;
    }

    // Toggles the time view on and off on each run.
    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is applied, so a run that starts with true shows the
            // view and the next run hides it; a null view leaves the phase unchanged.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio93694 radio;
}
