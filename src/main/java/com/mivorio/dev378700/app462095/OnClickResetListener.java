/*
 * Any button press on its dialog clears showingTrackInfo, whatever the which value, the same as
 * the cancel listener does.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class OnClickResetListener
  implements DialogInterface.OnClickListener
{
  final Radio93716 radio;

  OnClickResetListener(Radio93716 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
