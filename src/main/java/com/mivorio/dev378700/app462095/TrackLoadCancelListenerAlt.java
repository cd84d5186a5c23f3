/*
 * When the dialog is cancelled, cancels a pending trackInfoTask of the Radio93659 activity with
 * interruption allowed, clears the task and gettingTrackItem, and removes dialog 3; if no task is
 * pending, it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackLoadCancelListenerAlt
  implements DialogInterface.OnCancelListener
{
  final Radio93659 radio;

  TrackLoadCancelListenerAlt(Radio93659 radio)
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
      this.radio.gettingTrackItem = null;
      this.radio.removeDialog(3);
    }
  }
}
