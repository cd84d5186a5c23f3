/*
 * Sets Radio93644's showingTrackInfo flag to false on any button click in the dialog; which is not
 * used.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ServiceClearFlagClickListener implements DialogInterface.OnClickListener
{
  final Radio93644 radio;

  ServiceClearFlagClickListener(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
