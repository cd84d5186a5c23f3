/*
 * On dialog cancel, stops the running track-info task with interruption, drops the task and its
 * item, and removes dialog 3. With no task, nothing happens and dialog 3 is not removed either.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadListener22 implements DialogInterface.OnCancelListener {

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }
  }

  CancelLoadListener22(Radio93678 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
