/*
 * Scrolls the given scroll view to the activity's trackInfoScrollY offset, with x fixed at 0,
 * reading the value at run time.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class RadioScrollRunnableAlt implements Runnable
{
    final Radio93712 radio;
    final ScrollView view;
    RadioScrollRunnableAlt(final Radio93712 rd, final ScrollView sv)
    {
        radio=rd; view=sv;
    }
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
