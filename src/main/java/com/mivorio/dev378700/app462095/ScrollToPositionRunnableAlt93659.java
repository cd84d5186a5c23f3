/*
 * Posted task that sets the ScrollView to Radio93659's saved trackInfoScrollY, keeping the
 * horizontal offset at zero, using the value current when it runs.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt93659
  implements Runnable
{
  final Radio93659 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnableAlt93659(Radio93659 radio, ScrollView scrollView)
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
