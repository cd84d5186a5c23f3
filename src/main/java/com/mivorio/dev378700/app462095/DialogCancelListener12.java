package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class DialogCancelListener12 implements DialogInterface.OnCancelListener {

  DialogCancelListener12(Radio93679 radio) {
    this.radio = radio;
  }

  /**
   * Cancelling clears the flag, the same as a button click does. No other state changes.
   */
  public final void onCancel(final DialogInterface dialog) {
    radio.m_showingTrackInfo = false;
  }

  final Radio93679 radio;
}
