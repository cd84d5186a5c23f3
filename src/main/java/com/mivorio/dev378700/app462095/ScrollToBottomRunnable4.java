/*
 * Scrolls a track info ScrollView back to the vertical offset saved in m_trackInfoScrollY, with x
 * fixed at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToBottomRunnable4 implements Runnable {

  ScrollToBottomRunnable4(final Radio93679 radio, final ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  public final void run() {
      scrollView.scrollTo(0, radio.m_trackInfoScrollY);
  }

  final Radio93679 radio;
  final ScrollView scrollView;
}
