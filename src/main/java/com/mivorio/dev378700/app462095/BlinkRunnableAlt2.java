/*
 * Toggles the current-time text view of a Radio93645 on each run, using the radio's resumed field
 * as the phase that decides whether the view is shown or hidden.
 */
package com.mivorio.dev378700.app462095;

import android.widget.TextView;

final class BlinkRunnableAlt2 implements Runnable {
    final Radio93645 radio;

    BlinkRunnableAlt2(Radio93645 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.currentTimeView != null) {
            // Alternates the current-time view between visible and invisible.
            TextView timeView;
            int visibility;
            // A true resumed shows the view (0 is View.VISIBLE); false hides it but keeps its
            // layout space (4 is View.INVISIBLE).
            if(this.radio.resumed) {
                timeView = this.radio.currentTimeView;
                visibility = 0;
            } else {
                timeView = this.radio.currentTimeView;
                visibility = 4;
            }

            timeView.setVisibility(visibility);
            boolean nextFlag;
            if(!this.radio.resumed) {
                nextFlag = true;
            } else {
                nextFlag = false;
            }

            // Inverting the field makes the next run do the opposite, so repeated runs alternate
            // the view.
            this.radio.resumed = nextFlag;
        }
    }
}
