/*
 * Cancelling the dialog while a track info request is running cancels that task with interruption,
 * clears the request state and closes dialog 3. With no task running, it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  TrackInfoCancelListener(Radio93707 activity)
  {
    radio = activity;
  }

  final Radio93707 radio;

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.pendingTrackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
