package com.mivorio.dev378700.app462095;

/**
 * Updates the seek bar and time text, rescheduling itself every second while playing.
 */
final class ProgressUpdater6
    implements Runnable
{

    ProgressUpdater6(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // -1 means the position is unknown and is shown as 0:00.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio93715.access$5600(radio, Radio93715.access$2800(i));
                } else
                {
                    // The seek bar still gets -1 here.
                    radio.seekBar.setProgress(i);
                    Radio93715.access$5600(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                Radio93715 owner = radio;
                Radio93715.access$3700();
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                    Radio93715.access$5600(radio, Radio93715.access$2800(j));
                else
                    Radio93715.access$5600(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio93715 radio;
}
