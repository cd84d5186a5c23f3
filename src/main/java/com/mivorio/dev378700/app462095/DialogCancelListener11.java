/*
 * When the dialog this listener is attached to is cancelled, it clears Radio93666's
 * showingTrackInfo flag, so the activity stops treating track info as on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener11
  implements DialogInterface.OnCancelListener
{
  final Radio93666 radio;
  
  DialogCancelListener11(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
