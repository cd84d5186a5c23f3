/*
 * A click on any button of the attached dialog clears Radio93666's showingTrackInfo flag,
 * whichever button was pressed.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogDismissClickListener
  implements DialogInterface.OnClickListener
{
  final Radio93666 radio;
  
  DialogDismissClickListener(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
