package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class Radio93642ScrollRunnable implements Runnable {
    final Radio93642 radio;
    final ScrollView scrollView;

    Radio93642ScrollRunnable(Radio93642 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
