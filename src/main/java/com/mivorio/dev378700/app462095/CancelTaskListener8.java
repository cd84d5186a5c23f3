package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * On cancelling dialog 3, stops a running info task, interrupting it if needed.
 */
final class CancelTaskListener8 implements DialogInterface.OnCancelListener
{
  final Radio93643 radio;

  CancelTaskListener8(Radio93643 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // Does nothing when no task was started.
    if (this.radio.infoTask != null)
    {
      this.radio.infoTask.cancel(true);
      Radio93643.access$5000(this.radio);
      Radio93643.access$4200(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
