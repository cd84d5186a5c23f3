/*
 * Posted runnable that scrolls a ScrollView to x 0 and Radio93657's trackInfoScrollY, read when it
 * runs, not when it is posted.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable93657
  implements Runnable
{
  final Radio93657 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable93657(Radio93657 radio, ScrollView scrollView)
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
