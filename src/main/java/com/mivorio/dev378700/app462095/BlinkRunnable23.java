/*
 * Toggles the visibility of the Radio93678 time view on each run, so posting it repeatedly makes
 * the view blink; it never reposts itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable23 implements Runnable {

  @Override
  public final void run() {
    if (radio.timeCurrentView != null) {
      if (radio.blinkVisible) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // The flag is flipped after it is applied, so a run that shows the view leaves it set to
      // hide the view on the next run. With no time view, the flag is left unchanged.
      radio.blinkVisible = !radio.blinkVisible;
    }
  }

  BlinkRunnable23(Radio93678 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
