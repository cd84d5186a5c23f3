/*
 * Clears Radio93657's showingTrackInfo flag on a click, whichever button was pressed.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoOkListener93657
  implements DialogInterface.OnClickListener
{
  final Radio93657 radio;

  TrackInfoOkListener93657(Radio93657 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
