package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Show an error message when unable to get the track info.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
    /**
     * Only closes the loading dialog and shows a toast; no track info fields are touched.
     */
    final Radio93738 radio;

    ShowTrackInfoErrorRunnable(final Radio93738 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void run() {
        // close the loading dialog
        this.radio.removeDialog(3);
        // Uses the radio as the context, so it must run on the UI thread.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
