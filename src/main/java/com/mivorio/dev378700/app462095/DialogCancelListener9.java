/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, so the radio no longer
 * treats track info as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener
{
  final Radio93648 radio;

  DialogCancelListener9(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog){
    radio.showingTrackInfo = false;
  }
}
