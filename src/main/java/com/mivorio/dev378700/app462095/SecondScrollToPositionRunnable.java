package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Scroll the track info scroll view to the stored position.
 */
final class SecondScrollToPositionRunnable implements Runnable {
    /**
     * Restores the track info scroll offset once the view is laid out.
     */
    final Radio93739 radio;
    final ScrollView view;

    SecondScrollToPositionRunnable(final Radio93739 input_radio, final ScrollView input_view) {
        this.radio = input_radio;
        this.view = input_view;
    }

    @Override
    public final void run() {
        // Only the vertical offset is kept; x is always 0.
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
