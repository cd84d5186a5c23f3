/*
 * Scrolls the given view to Radio93685's trackInfoScrollY, using the value held when the runnable
 * runs, not when it is created.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  final Radio93685 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Radio93685 paramRadio93685, ScrollView paramScrollView)
  {
    this.radio = paramRadio93685;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
