/*
 * Each run toggles whether Radio93668's current-time view is visible, so posting it repeatedly
 * makes the view blink; a null view is skipped.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class AltViewBlinkRunnable
  implements Runnable
{
  final Radio93668 radio;
  
  AltViewBlinkRunnable(Radio93668 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.blinkVisible) {
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // The flag is flipped after it is used, so successive runs alternate between visible and
      // invisible.
      this.radio.blinkVisible = (!this.radio.blinkVisible); 
    }
  }
}
