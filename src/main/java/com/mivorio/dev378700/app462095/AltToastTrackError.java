/*
 * Removes dialog 3 from Radio93684 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class AltToastTrackError implements Runnable {
   final Radio93684 radio;

   AltToastTrackError(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
