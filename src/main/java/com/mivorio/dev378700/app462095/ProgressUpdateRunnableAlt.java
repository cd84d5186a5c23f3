/*
 * Refreshes a Radio93646 activity's position display from the audio service, formatting the
 * position with TimeFormatter and showing 0:00 for -1. With a seek bar it also moves the bar;
 * without one it updates only the time text. While the service is playing it reposts
 * refreshRunnable after one second.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnableAlt implements Runnable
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
                    radio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime("0:00");
                }
                // The one-second repost continues only while playing; once playback stops,
                // something else must post refreshRunnable again.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.refreshRunnable, 1000L);
            } else
            {
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setCurrentTime(TimeFormatter.format(j));
                else
                    radio.setCurrentTime("0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.refreshRunnable, 1000L);
            }
    }

    final Radio93646 radio;

    ProgressUpdateRunnableAlt(Radio93646 activity)
    {
        radio = activity;
    }
}
