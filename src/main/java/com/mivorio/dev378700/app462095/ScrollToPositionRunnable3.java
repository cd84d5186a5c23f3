/*
 * Scrolls the given ScrollView to x 0 and to the trackInfoScrollY value read when it runs, not
 * when it is built; the info listeners reset that value to 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
  implements Runnable
{
  final Radio93716 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable3(Radio93716 radio, ScrollView scrollView)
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
