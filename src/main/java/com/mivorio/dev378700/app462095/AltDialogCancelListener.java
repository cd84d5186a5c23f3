/*
 * Clears Radio93684's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example by the back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class AltDialogCancelListener implements DialogInterface.OnCancelListener {
   final Radio93684 radio;

   AltDialogCancelListener(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
