/*
 * Restores the track info scroll view to the vertical offset saved in the radio's
 * trackInfoScrollY, keeping the horizontal offset at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class Radio93733ScrollRunnable implements Runnable {

    final Radio93733 radio;
    final ScrollView scrollView;

    Radio93733ScrollRunnable(final Radio93733 radio, final ScrollView scrollView) {

        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {

        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
