/*
 * Scrolls the given view to the vertical offset in Radio93684's trackInfoScrollY, read when the
 * runnable runs rather than when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable3
  implements Runnable
{
  final Radio93684 radio;
  final ScrollView scrollView;

  ScrollRunnable3(Radio93684 paramRadio93684, ScrollView paramScrollView)
  {
    this.radio = paramRadio93684;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
