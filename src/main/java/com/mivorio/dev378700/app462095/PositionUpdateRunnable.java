/*
 * Copies the playback position from the audio service into the seek bar, when there is one, and
 * into the time label. It then reposts itself after 1000 ms while the service is playing, so the
 * refresh loop ends on its own once playback stops. With no audio service it does nothing and does
 * not repost.
 */
package com.mivorio.dev378700.app462095;

final class PositionUpdateRunnable implements Runnable
{
    final Radio93710 radio;

    PositionUpdateRunnable(Radio93710 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            int position;
            if (radio.seekBar != null)
            {
                position = radio.audioService.getPosition();
                // A position of -1 shows as 0:00 in the label, though the seek bar still receives
                // -1.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    Radio93710.access$5600(radio, Radio93710.access$2800(position));
                }
                else
                {
                    radio.seekBar.setProgress(position);
                    Radio93710.access$5600(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.positionUpdater,
                            1000L);
                }
            }
            else
            {
                Radio93710.access$3700();
                position = radio.audioService.getPosition();
                if (position != -1)
                {
                    Radio93710.access$5600(radio, Radio93710.access$2800(position));
                }
                else
                {
                    Radio93710.access$5600(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // Without a seek bar, the repost goes through timeCurrentView, so that view
                    // must be non-null here.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater,
                            1000L);
                }
            }
        }
    }
}
