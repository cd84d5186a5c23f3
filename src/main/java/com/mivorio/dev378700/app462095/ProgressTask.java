/*
 * Shows the playback position of Radio93642 on its seek bar, if one exists, and as time text; it
 * reposts the activity's progressUpdater every second while playing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressTask
    implements Runnable
{

    ProgressTask(Radio93642 radio)
    {
        this.radio = radio;
    }

    // Updates the position display and reschedules itself while playing.
    @Override
    public final void run()
    {
        if(radio.audioService == null)
            return;
        // When there is no seek bar, only the text is updated, and the time view is used for
        // posting.
        if(radio.seekBar != null)
        {
            int i = radio.audioService.getPosition();
            // A position of -1 is shown as 0:00; any other value is formatted by TimeFormatter.
            if(i != -1)
            {
                radio.seekBar.setProgress(i);
                radio.setCurrentTimeText(TimeFormatter.format(i));
            } else
            {
                radio.seekBar.setProgress(i);
                radio.setCurrentTimeText("0:00");
            }
            // The task is reposted only while playing, so pausing or stopping ends the loop, and
            // it has to be restarted later.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        } else
        {
            int j = radio.audioService.getPosition();
            if(j != -1)
                radio.setCurrentTimeText(TimeFormatter.format(j));
            else
                radio.setCurrentTimeText("0:00");
            // This branch posts on timeCurrentView, so that view must exist whenever the seek bar
            // is missing.
            if(radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        }
    }

    final Radio93642 radio;
}
