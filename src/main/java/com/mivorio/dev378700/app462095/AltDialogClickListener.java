/*
 * Clears Radio93684's showingTrackInfo flag when any button of the dialog is clicked; the button
 * index is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class AltDialogClickListener implements DialogInterface.OnClickListener {
   final Radio93684 radio;

   AltDialogClickListener(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
