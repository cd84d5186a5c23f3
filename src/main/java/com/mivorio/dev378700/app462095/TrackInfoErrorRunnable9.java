/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {

  TrackInfoErrorRunnable9(Radio93679 radio) {
    this.radio = radio;
  }

  public final void run() {
    radio.removeDialog(3);

    Toast.makeText(radio,
        R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }

  final Radio93679 radio;
}
