/*
 * Toggles the current-time text view of a Radio93633 on each run, using the radio's unusedFlag as
 * the phase that decides whether the view is shown or hidden.
 */
package com.mivorio.dev378700.app462095;

final class BlinkRunnable11 implements Runnable {
    final Radio93633 radio;

    BlinkRunnable11(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            // Alternates the current-time view between visible and invisible.
            android.widget.TextView timeView;
            int visibility;
            // A set flag shows the view (0 is View.VISIBLE); a clear flag hides it but keeps its
            // layout space (4 is View.INVISIBLE).
            if(this.radio.unusedFlag) {
                timeView = this.radio.timeCurrentView;
                visibility = 0;
            } else {
                timeView = this.radio.timeCurrentView;
                visibility = 4;
            }

            timeView.setVisibility(visibility);
            boolean nextFlag;
            if(!this.radio.unusedFlag) {
                nextFlag = true;
            } else {
                nextFlag = false;
            }

            // Flipping the flag makes the next run do the opposite, so repeated runs alternate the
            // view.
            this.radio.unusedFlag = nextFlag;
        }
    }
}
