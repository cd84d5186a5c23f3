/*
 * Clears Radio93683's showingTrackInfo flag when the dialog it listens to is cancelled, such as by
 * the back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
   final Radio93683 radio;

   DialogCancelListener2(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
