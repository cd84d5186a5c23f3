/*
 * Toggles the current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the view blink; while the view is null nothing changes.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable
  implements Runnable
{
  final Radio93685 radio;

  BlinkRunnable(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void run()
  {
    if (radio.currentTimeView != null)
    {
      if (radio.blinkVisible)
        radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
