/*
 * Scrolls the given ScrollView to the radio's saved trackInfoScrollY, with x kept at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable
{
  final Radio93642 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable7(Radio93642 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
