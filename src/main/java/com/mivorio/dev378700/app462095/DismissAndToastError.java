/*
 * Removes Radio93649's dialog 3 and shows a long unable-to-get-track-info toast. Both are UI
 * calls, so it must run on the main thread.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class DismissAndToastError implements Runnable {
    final Radio93649 radio;

    DismissAndToastError(Radio93649 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
