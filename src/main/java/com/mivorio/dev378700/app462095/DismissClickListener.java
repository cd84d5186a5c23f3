/*
 * Clears the Radio93685 showing-track-info flag on any dialog button click, since the button index
 * is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final Radio93685 radio;

  DismissClickListener(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    radio.showingTrackInfo = false;
  }
}
