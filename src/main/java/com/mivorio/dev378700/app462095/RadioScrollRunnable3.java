/*
 * Scrolls the given scroll view back to the vertical offset stored in trackInfoScrollY, reading
 * the field when it runs, not when it is created.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class RadioScrollRunnable3 implements Runnable
{
    final Radio93710 radio;
    final ScrollView view;
    RadioScrollRunnable3(final Radio93710 rd, final ScrollView sv)
    {
        radio=rd; view=sv;
    }
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
