package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable17 implements Runnable {

  BlinkRunnable17(Radio93679 radio) {
    this.radio = radio;
  }

  /**
   * Each run shows or hides the view and then flips the flag, so repeated runs blink it. A null
   * view leaves the flag unchanged.
   */
  public final void run() {
    if (radio.currentTimeView != null) {
      if (radio.loadPending) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      }
      else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.loadPending = !radio.loadPending;
    }
  }

  final Radio93679 radio;
}
