/*
 * Clears the Radio93717 showingTrackInfo flag when its dialog is cancelled, undoing what the info
 * listeners set before showDialog(2).
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class OnCancelResetListenerAlt
  implements DialogInterface.OnCancelListener
{
  final Radio93717 radio;

  OnCancelResetListenerAlt(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
