/*
 * Toggles the visibility of Radio93684's timeCurrentView on each run. The dirty flag decides
 * whether the view is shown or hidden, and is then inverted, so successive runs alternate between
 * visible and invisible.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class AltBlinkTask implements Runnable {
   final Radio93684 radio;

   AltBlinkTask(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // With no view, the flag is left unchanged as well.
      if (this.radio.timeCurrentView != null) {
         if (this.radio.dirty) {
            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         Radio93684 target = this.radio;
         boolean nextState;
         if (!this.radio.dirty) {
            nextState = true;
         } else {
            nextState = false;
         }

         target.dirty = nextState;
      }

   }
}
