package com.mivorio.dev378700.app462095;

/**
 * Updates seek bar and time text, reposting itself every second only while audio plays.
 */
final class ProgressUpdateRunnableAlt implements Runnable
{

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // Position -1 means unknown and shows as "0:00"; the seek bar still gets the -1.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio93654.updateTimeText(radio, Radio93654.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio93654.updateTimeText(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                // Without a seek bar, the time view carries the repost instead, updating text
                // only.
                Radio93654.refreshServiceState();
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                    Radio93654.updateTimeText(radio, Radio93654.formatTime(j));
                else
                    Radio93654.updateTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
    }

    final Radio93654 radio;

    ProgressUpdateRunnableAlt(Radio93654 activity)
    {
        radio = activity;
    }
}
