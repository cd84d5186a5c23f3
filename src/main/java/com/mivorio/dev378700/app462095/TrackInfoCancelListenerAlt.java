/*
 * Clears showingTrackInfo on the Radio93659 activity when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListenerAlt
  implements DialogInterface.OnCancelListener
{
  final Radio93659 radio;

  TrackInfoCancelListenerAlt(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
