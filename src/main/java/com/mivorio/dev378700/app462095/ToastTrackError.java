/*
 * Removes dialog 3 from Radio93683 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ToastTrackError implements Runnable {
   final Radio93683 radio;

   ToastTrackError(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
