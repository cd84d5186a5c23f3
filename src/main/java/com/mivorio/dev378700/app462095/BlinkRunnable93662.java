/*
 * Each run shows or hides Radio93662's current-time view according to blinkVisible and then flips
 * the flag; INVISIBLE keeps the view's space, so the layout does not shift.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable93662 implements Runnable {
	final Radio93662 activity;

	BlinkRunnable93662(Radio93662 parent) {
		this.activity = parent;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}

}
