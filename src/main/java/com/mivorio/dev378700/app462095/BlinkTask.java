/*
 * Toggles the visibility of Radio93683's currentTimeView on each run. The keepScreenOn flag
 * decides whether the view is shown or hidden, and is then inverted, so successive runs alternate.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkTask implements Runnable {
   final Radio93683 radio;

   BlinkTask(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // With no view, the flag is left unchanged as well.
      if (this.radio.currentTimeView != null) {
         if (this.radio.keepScreenOn) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         Radio93683 target = this.radio;
         boolean nextState;
         if (!this.radio.keepScreenOn) {
            nextState = true;
         } else {
            nextState = false;
         }

         target.keepScreenOn = nextState;
      }

   }
}
