/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag so the track info is
 * no longer recorded as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener5
  implements DialogInterface.OnCancelListener
{
  DialogCancelListener5(Radio93707 activity)
  {
    radio = activity;
  }

  final Radio93707 radio;

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
