/*
 * Clears Radio93642's showingTrackInfo flag on any click in the attached dialog; the which
 * argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClearFlagClickListener2 implements DialogInterface.OnClickListener
{
  final Radio93642 radio;

  ClearFlagClickListener2(Radio93642 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
