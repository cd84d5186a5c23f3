/*
 * When its dialog is cancelled, it cancels any running track info task with interruption allowed.
 * It then clears the task and item and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener {

  TaskCancelListener4(final Radio93679 radio) {
    this.radio = radio;
  }

  public final void onCancel(final DialogInterface dialog) {
    if (radio.m_trackInfoTask != null) {
      radio.m_trackInfoTask.cancel(true);
      Radio93679.clearTrackInfoTask(radio);
      Radio93679.clearTrackInfoItem(radio);
      radio.removeDialog(3);
    }
  }

  final Radio93679 radio;
}
