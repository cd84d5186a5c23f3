/*
 * Each run toggles whether Radio93666's current-time view is visible, so repeated posts make it
 * blink; nothing happens while the view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class ViewBlinkRunnable
  implements Runnable
{
  final Radio93666 radio;
  
  ViewBlinkRunnable(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkVisible) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // Flipping the flag after use makes successive runs alternate between shown and hidden.
      this.radio.blinkVisible = (!this.radio.blinkVisible); 
    }
  }
}
