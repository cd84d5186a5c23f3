package com.mivorio.dev378700.app462095;

/**
 * Toggles the time view between visible (0) and invisible (4) on each run, giving a blink when
 * reposted.
 */
final class BlinkRunnable3 implements Runnable {
    final Radio93698 activity;
    BlinkRunnable3(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.pendingFlag) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            // The flag flips only when the view exists.
            this.activity.pendingFlag = !this.activity.pendingFlag;
        }
    }

}
