/*
 * Each run shows or hides the Radio93679 current-time view according to the shared blinkVisible
 * flag.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable17 implements Runnable {

  BlinkRunnable17(Radio93679 radio) {
    this.radio = radio;
  }

  public final void run() {
    if (radio.m_currentTimeView != null) {
      if (radio.blinkVisible) {
        radio.m_currentTimeView.setVisibility(View.VISIBLE);
      }
      else {
        radio.m_currentTimeView.setVisibility(View.INVISIBLE);
      }
      // The flag flips after it is applied, so consecutive runs alternate between visible and
      // invisible.
      radio.blinkVisible = !radio.blinkVisible;
    }
  }

  final Radio93679 radio;
}
