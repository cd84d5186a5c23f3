/*
 * Scrolls the given scroll view to Radio93666's saved trackInfoScrollY offset, with the horizontal
 * offset at zero.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9
  implements Runnable
{
  final Radio93666 radio;
  final ScrollView scrollView;
  
  ScrollToPositionRunnable9(Radio93666 radio, ScrollView scrollView)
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
