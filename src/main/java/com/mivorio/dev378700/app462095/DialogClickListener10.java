package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */
final class DialogClickListener10 implements DialogInterface.OnClickListener {

  DialogClickListener10(Radio93679 radio) {
    this.radio = radio;
  }

  /**
   * Any button, whatever the value of which, clears the flag.
   */
  public final void onClick(final DialogInterface dialog, final int which) {
    radio.m_showingTrackInfo = false;
  }

  final Radio93679 radio;
}
