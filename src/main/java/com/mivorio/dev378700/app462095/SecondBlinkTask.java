/*
 * Each run shows Radio93649's time view when blinkVisible is true and hides it otherwise, then
 * inverts the flag, so repeated runs make the view blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class SecondBlinkTask implements Runnable
{
  final Radio93649 radio;

  SecondBlinkTask(Radio93649 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
      if (radio.timeView != null) {
          if (radio.blinkVisible) {
              radio.timeView.setVisibility(View.VISIBLE);
          } else {
              radio.timeView.setVisibility(View.INVISIBLE);
          }
          radio.blinkVisible = (!radio.blinkVisible);
      }
  }
}
