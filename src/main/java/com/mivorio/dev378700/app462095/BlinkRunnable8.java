package com.mivorio.dev378700.app462095;

import android.view.View;

// Toggles the visibility of the time view on each run so that it blinks.
final class BlinkRunnable8
  implements Runnable
{
  final Radio93717 radio;

  BlinkRunnable8(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
