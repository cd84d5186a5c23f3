/*
 * Clears the Radio93685 flag that marks the track info as showing once the dialog is cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio93685 radio;

  DismissCancelListener(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    radio.showingTrackInfo = false;
  }
}
