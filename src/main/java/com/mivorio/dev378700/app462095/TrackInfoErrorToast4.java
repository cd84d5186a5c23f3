package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Removes Radio93637's loading dialog and displays the localized
 * unable-to-get-track-info toast.
 */
final class TrackInfoErrorToast4 implements Runnable {

    final Radio93637 radio;

    TrackInfoErrorToast4(Radio93637 radio) {
        this.radio = radio;
    }

    /**
     * Run when fetching track info fails; removing dialog 3 keeps the loading spinner from staying
     * up behind the toast.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
