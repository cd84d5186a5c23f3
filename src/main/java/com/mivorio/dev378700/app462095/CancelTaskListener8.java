/*
 * When the dialog is cancelled and a track-info task exists, cancels that task with interruption
 * allowed, clears it and the pending item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener
{
  final Radio93642 radio;

  CancelTaskListener8(Radio93642 radio)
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
