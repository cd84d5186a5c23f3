/*
 * When its dialog is cancelled, clears showingTrackInfo, the flag that is set true just before
 * dialog 2 is shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class OnCancelResetListener
  implements DialogInterface.OnCancelListener
{
  final Radio93716 radio;

  OnCancelResetListener(Radio93716 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
