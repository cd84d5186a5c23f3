/*
 * Scrolls the given ScrollView to Radio93644's stored trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ServiceScrollToPositionRunnable implements Runnable
{
  final Radio93644 radio;
  final ScrollView scrollView;

  ServiceScrollToPositionRunnable(Radio93644 radio, ScrollView scrollView)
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
