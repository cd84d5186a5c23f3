/*
 * Scrolls the given ScrollView to the vertical offset stored in the activity's trackInfoScrollY,
 * with a horizontal offset of zero.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable7
  implements Runnable
{
  ScrollRunnable7(Radio93707 activity, ScrollView scrollView)
  {
    this.radio = activity;
    this.view = scrollView;
  }

  final Radio93707 radio;
  final ScrollView view;

  @Override
  public final void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
