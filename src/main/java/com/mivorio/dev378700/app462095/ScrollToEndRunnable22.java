/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset stored in Radio93678's
 * trackInfoScrollY, restoring that saved position.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToEndRunnable22 implements Runnable {

  @Override
  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }

  ScrollToEndRunnable22(Radio93678 radio, ScrollView scrollView) {
    super(); this.radio = radio; this.scrollView = scrollView;
  }

  private final ScrollView scrollView;
  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
