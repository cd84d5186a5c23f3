/*
 * When the dialog is cancelled while infoTask is set, cancels that task with interruption, clears
 * the task and its item, and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
   final Radio93683 radio;

   CancelTaskListener(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (this.radio.infoTask != null) {
         this.radio.infoTask.cancel(true);
         Radio93683.clearInfoTask(this.radio);
         Radio93683.clearTrackInfoItem(this.radio);
         this.radio.removeDialog(3);
      }

   }
}
