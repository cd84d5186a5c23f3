/*
 * Each run shows or hides Radio93659's time view according to its blinkVisible flag and then flips
 * the flag, so repeated runs make the view blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable93659
  implements Runnable
{
  final Radio93659 radio;

  BlinkRunnable93659(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // Without a time view nothing changes, not even the flag.
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      // Alternate visibility on each run
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
