/*
 * When the dialog is cancelled, stops a pending track info task with cancel(true), clears the task
 * and its pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener6
  implements DialogInterface.OnCancelListener
{
  final Radio93716 radio;

  CancelTaskListener6(Radio93716 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackInfoItem = null;
      this.radio.removeDialog(3);
    }
  }
}
