/*
 * Each run flips the current-time view between visible and invisible and inverts blinkVisible. It
 * does nothing while that view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable13 implements Runnable
{
  final Radio93644 radio;

  BlinkRunnable13(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);

      this.radio.blinkVisible =
          (!this.radio.blinkVisible);
    }
  }
}
