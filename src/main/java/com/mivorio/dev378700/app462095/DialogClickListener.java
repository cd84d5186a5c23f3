/*
 * Clears Radio93683's showingTrackInfo flag when any button of the dialog is clicked, whatever its
 * index.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
   final Radio93683 radio;

   DialogClickListener(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
