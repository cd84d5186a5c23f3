/*
 * Refreshes Radio93706's seek bar and current-time text from the service position, then reposts
 * every second while playing. Without a seek bar only the text changes and the post goes through
 * timeCurrentView.
 */
package com.mivorio.dev378700.app462095;

final class ProgressRunnable3
implements Runnable
{
    final Radio93706 radio;

    ProgressRunnable3(Radio93706 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int i = radio.audioService.getPosition();
            // A position of -1 shows 0:00 as the time, but the bar is still given -1.
            if(i != -1)
            {
                radio.seekBar.setProgress(i);
                radio.setCurrentTimeText(TimeFormatter.format(i));
            } else
            {
                radio.seekBar.setProgress(i);
                radio.setCurrentTimeText("0:00");
            }
            // The field radio.positionUpdater is reposted, not this, so the loop follows that
            // field and stops once playback stops.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else
        {
            int j = radio.audioService.getPosition();
            if(j != -1)
                radio.setCurrentTimeText(TimeFormatter.format(j));
            else
                radio.setCurrentTimeText("0:00");
            if(radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }
    }
}
