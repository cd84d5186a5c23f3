/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message in the
 * activity's context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable2
  implements Runnable
{
  TrackInfoErrorRunnable2(Radio93707 activity)
  {
    this.activity = activity;
  }

  final Radio93707 activity;

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
