/*
 * Each run shows or hides the Radio93680 timeCurrentView according to the shared blinkVisible
 * flag.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable24 implements Runnable {

  BlinkRunnable24(Radio93680 radio) {
    this.radio = radio;
  }

  public final void run() {
    if (radio.timeCurrentView != null) {
      if (radio.blinkVisible) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // The flag flips after it is applied, so consecutive runs alternate between visible and
      // invisible.
      radio.blinkVisible = !radio.blinkVisible;
    }
  }

  final Radio93680 radio;
}
