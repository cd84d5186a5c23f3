/*
 * When the dialog is cancelled, this cancels the radio's pending task with interruption, clears
 * the task and the track-info item, and removes dialog 3. It does nothing when no task is pending.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener
{
  final Radio93648 radio;

  CancelLoadingListener(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog){
      if (radio.pendingTask != null) {
          radio.pendingTask.cancel(true);
          Radio93648.clearPendingTask(radio);
          Radio93648.clearTrackInfoItem(radio);
          radio.removeDialog(3);
      }
  }
}
