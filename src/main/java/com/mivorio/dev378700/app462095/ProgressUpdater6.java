/*
 * Shows the current AudioService position in the seek bar and the time text. While playback
 * continues, it reposts radio.progressUpdater one second later; without a service it does nothing.
 */
package com.mivorio.dev378700.app462095;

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
                int i = radio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, and the text shows "0:00".
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                // Rescheduling stops once isPlaying is false, so a later caller must post the
                // updater again.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar, the repost goes through timeCurrentView.
                Radio93715 owner = radio;
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setTimeText(TimeFormatter.format(j));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio93715 radio;
}
