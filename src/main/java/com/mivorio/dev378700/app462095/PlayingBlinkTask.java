package com.mivorio.dev378700.app462095;

/**
 * Toggles the current-time view on each run to make it blink; it reposts nothing itself.
 */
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
            if(radio.pendingFlag)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.pendingFlag = !radio.pendingFlag;
        }
    }

    final Radio93715 radio;
}
