/*
 * Sets the seek bar and time label from the audio service's position and posts progressRunnable
 * again one second later while playback continues, so the refresh loop ends by itself once the
 * service stops playing.
 */
package com.mivorio.dev378700.app462095;

final class RadioProgressUpdater2 implements Runnable
{
    final Radio93712 radio;
    RadioProgressUpdater2(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void run()
    {
        // With no service, nothing is updated and nothing is posted again.
        if (radio.audioService!=null)
        {
            if (radio.seekBar!=null)
            {
                final int progress=radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", and the seek bar is still given -1.
                if (progress!=-1)
                {
                    radio.seekBar.setProgress(progress);
                    radio.setCurrentTime(TimeFormatter.format(progress));
                }
                else
                {
                    radio.seekBar.setProgress(progress);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // The next run posts radio.progressRunnable rather than this object, so the
                    // loop continues only if that field refers to this runnable.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            }
            else
            {
                // Without a seek bar only the label is updated, and the repost goes through
                // currentTimeView instead.
                final int progress=radio.audioService.getPosition();
                if (progress!=-1)
                {
                    radio.setCurrentTime(TimeFormatter.format(progress));
                }
                else
                {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
