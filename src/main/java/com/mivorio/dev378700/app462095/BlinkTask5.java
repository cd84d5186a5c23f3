/*
 * Each run shows the radio's current-time view when stateFlag is true and hides it otherwise, then
 * inverts the flag, so repeated runs make the view blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkTask5 implements Runnable
{
  final Radio93648 radio;

  BlinkTask5(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run(){
    if (radio.timeCurrent != null){
      if (radio.stateFlag){
      radio.timeCurrent.setVisibility(View.VISIBLE);
      } else {
      radio.timeCurrent.setVisibility(View.INVISIBLE);
    }
      radio.stateFlag = radio.stateFlag ^ true;
    }
  }
}
