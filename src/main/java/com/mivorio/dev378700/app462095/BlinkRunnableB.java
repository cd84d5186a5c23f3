/*
 * Makes the activity's current-time view blink: each run applies the shared blinkVisible flag to
 * currentTimeView, then flips the flag for the next run.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnableB
  implements Runnable
{
  BlinkRunnableB(Radio93708 activity)
  {
    radio = activity;
  }

  final Radio93708 radio;

  @Override
  public final void run() {
    // With no view there is nothing to toggle, and the flag is left unchanged.
    if (radio.currentTimeView != null) {
      if (radio.blinkVisible)
        radio.currentTimeView.setVisibility(View.VISIBLE);
      else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.blinkVisible = (!radio.blinkVisible);
    }
  }
}
