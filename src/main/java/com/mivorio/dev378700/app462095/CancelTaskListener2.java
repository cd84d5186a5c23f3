/*
 * On dialog cancel, stops the running track info task with interruption, clears it and the pending
 * item, and removes dialog 3; with no task running it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener2
  implements DialogInterface.OnCancelListener
{
  final Radio93685 radio;

  CancelTaskListener2(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
