/*
 * Updates the playback position display of a Radio93653 activity from the audio service and
 * reposts itself after one second while playing. With a seek bar it sets both the bar and the time
 * text; without one it sets only the time text and posts from the time view. A position of -1 is
 * shown as 0:00, and nothing happens without a service.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable7
    implements Runnable
{

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio93653.showTimeText(radio, Radio93653.formatPosition(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio93653.showTimeText(radio, "0:00");
                }
                // Reposting only while playing ends the loop on pause or stop, so a later start
                // has to post progressRunnable again.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                Radio93653.showsElapsedTime();
                int j = radio.audioService.getPosition();
                if(j != -1)
                    Radio93653.showTimeText(radio, Radio93653.formatPosition(j));
                else
                    Radio93653.showTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
    }

    final Radio93653 radio;

    ProgressUpdateRunnable7(Radio93653 activity)
    {
        radio = activity;
    }
}
