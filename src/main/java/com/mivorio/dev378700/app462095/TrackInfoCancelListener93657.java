/*
 * Clears Radio93657's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListener93657
  implements DialogInterface.OnCancelListener
{
  final Radio93657 radio;

  TrackInfoCancelListener93657(Radio93657 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
