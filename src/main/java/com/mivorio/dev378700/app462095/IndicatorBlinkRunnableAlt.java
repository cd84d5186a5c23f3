package com.mivorio.dev378700.app462095;

/**
 * Toggles the time view each run, giving a blinking display; initialized serves as the blink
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
            if(radio.initialized)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            boolean flag;
            if(!radio.initialized)
                flag = true;
            else
                flag = false;
            radio.initialized = flag;
        }
    }

    final Radio93654 radio;

    IndicatorBlinkRunnableAlt(Radio93654 activity)
    {
        radio = activity;
    }
}
