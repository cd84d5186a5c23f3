/*
 * Makes the activity's current-time view blink: each run applies the shared blinkVisible flag to
 * the view, then flips the flag for the next run.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable6
  implements Runnable
{
  BlinkRunnable6(Radio93707 activity)
  {
    radio = activity;
  }

  final Radio93707 radio;

  @Override
  public final void run() {
    // With no view there is nothing to toggle, and the flag is left unchanged.
    if (radio.timeCurrentView != null) {
      if (radio.blinkVisible)
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.blinkVisible = (!radio.blinkVisible);
    }
  }
}
