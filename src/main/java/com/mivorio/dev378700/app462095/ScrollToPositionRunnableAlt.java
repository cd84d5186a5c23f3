/*
 * When run, restores the vertical scroll of a ScrollView from the activity's trackInfoScrollY,
 * keeping the horizontal offset at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt
  implements Runnable
{
  final Radio93717 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnableAlt(Radio93717 radio, ScrollView scrollView)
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
