/*
 * If a track-info task is running when the dialog is cancelled, cancels it with interruption
 * allowed, clears the task and the item through Radio93644's helpers, and removes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ServiceCancelTaskListener implements DialogInterface.OnCancelListener
{
  final Radio93644 radio;

  ServiceCancelTaskListener(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      Radio93644.clearTrackInfoTask(this.radio);
      Radio93644.clearTrackInfoItem(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
