/*
 * Removes dialog 3 on Radio93678 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  TrackInfoErrorRunnable22(Radio93678 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
