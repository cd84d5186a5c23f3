/*
 * Closes Radio93666's dialog 3, then shows a long toast saying that track info could not be
 * obtained.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetInfoToast2
  implements Runnable
{
  final Radio93666 radio;
  
  UnableToGetInfoToast2(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
