/*
 * Clears showingTrackInfo on the Radio93659 activity when any button of its dialog is clicked; the
 * which argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoOkListenerAlt
  implements DialogInterface.OnClickListener
{
  final Radio93659 radio;

  TrackInfoOkListenerAlt(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
