/*
 * When the attached dialog is cancelled, it cancels Radio93666's pending info task and interrupts
 * it if it is running. It then clears the task and the pending item and removes dialog 3; if no
 * task is pending, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TaskCancelListener3
  implements DialogInterface.OnCancelListener
{
  final Radio93666 radio;
  
  TaskCancelListener3(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.infoTask != null)
    {
      this.radio.infoTask.cancel(true);
      
      this.radio.infoTask = null;
      this.radio.gettingTrackInfoItem = null;
      
      this.radio.removeDialog(3);
    }
  }
}
