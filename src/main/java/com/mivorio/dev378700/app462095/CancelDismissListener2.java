/*
 * When the dialog is cancelled, clears showingTrackInfo on Radio93677 so track info is no longer
 * marked as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener {

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }

  CancelDismissListener2(Radio93677 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93677 radio;
}
