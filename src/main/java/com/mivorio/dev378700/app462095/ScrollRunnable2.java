/*
 * Scrolls the given ScrollView to x 0 and to Radio93683's trackInfoScrollY, reading that field
 * when run, not when constructed.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
   final Radio93683 radio;
   final ScrollView scrollView;

   ScrollRunnable2(Radio93683 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
