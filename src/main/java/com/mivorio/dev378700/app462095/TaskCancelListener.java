/*
 * On dialog cancel, stops Radio93684's running info task with interruption, clears it and the
 * pending track item, and removes dialog 3; without a task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio93684 radio;

  TaskCancelListener(Radio93684 paramRadio93684)
  {
    this.radio = paramRadio93684;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (radio.infoTask != null)
    {
      radio.infoTask.cancel(true);
      radio.infoTask = null;
      radio.pendingTrackItem = null;
      radio.removeDialog(3);
    }
  }
}
