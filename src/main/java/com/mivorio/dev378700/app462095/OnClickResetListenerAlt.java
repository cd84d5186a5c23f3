/*
 * Ignores which button was pressed; every click on its dialog sets showingTrackInfo false on the
 * Radio93717 activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class OnClickResetListenerAlt
  implements DialogInterface.OnClickListener
{
  final Radio93717 radio;

  OnClickResetListenerAlt(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
