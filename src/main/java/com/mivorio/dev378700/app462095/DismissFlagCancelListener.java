/*
 * Clears Radio93642's showingTrackInfo flag when the attached dialog is cancelled, the same result
 * as a button click.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener
{
  final Radio93642 radio;

  DismissFlagCancelListener(Radio93642 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
