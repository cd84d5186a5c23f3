/*
 * Clears the radio's showingTrackInfo flag when any dialog button is clicked, since the which
 * argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
  final Radio93648 radio;

  DialogOkListener(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which){
    radio.showingTrackInfo = false;
  }
}
