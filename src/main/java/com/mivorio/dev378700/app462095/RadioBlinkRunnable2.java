/*
 * Performs one step of a blink on the activity's current-time view by showing or hiding it and
 * then flipping blinkVisible; it does nothing while that view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class RadioBlinkRunnable2 implements Runnable
{
    final Radio93712 radio;
    RadioBlinkRunnable2(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void run()
    {
        if (radio.currentTimeView!=null)
        {
            if (radio.blinkVisible)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only after it has been applied, so a run that shows the view
            // leaves the next run set to hide it; the ternary is a plain negation.
            radio.blinkVisible=!radio.blinkVisible ? true : false;
        }
    }
}
