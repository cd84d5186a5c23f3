/*
 * Restores the vertical scroll offset of a track info ScrollView to radio.trackInfoScrollY, with
 * the horizontal offset fixed at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
    
    // Fields
    
    final Radio93735 radio;
    final ScrollView scrollView;

    // Constructor

    ScrollTask(final Radio93735 radio, final ScrollView scrollView)
    {
    	this.radio = radio;
    	this.scrollView = scrollView;
    }
}
