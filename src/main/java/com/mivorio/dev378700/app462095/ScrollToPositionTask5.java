/*
 * Scrolls the given view vertically to the radio's trackInfoScrollY, reading the value when the
 * task runs rather than when it was created.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable
{
  final Radio93648 radio;
  final ScrollView scrollView;

  ScrollToPositionTask5(Radio93648 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run(){
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
