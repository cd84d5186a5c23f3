/*
 * Sets Radio93644's showingTrackInfo flag to false when the dialog is cancelled, matching the
 * click behaviour.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ServiceDismissFlagCancelListener implements DialogInterface.OnCancelListener
{
  final Radio93644 radio;

  ServiceDismissFlagCancelListener(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
