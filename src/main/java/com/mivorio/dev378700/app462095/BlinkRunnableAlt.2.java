package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Each run toggles the current-time view, so posting it repeatedly makes the view blink.
 */
final class BlinkRunnableAlt implements Runnable {
	final Radio93663 activity;

	BlinkRunnableAlt(Radio93663 parent) {
		this.activity = parent;
	}

	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.wasStopped) {
				activity.currentTimeView.setVisibility(View.VISIBLE);				
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			// Toggled only while the view exists. Otherwise the phase stays unchanged.
			activity.wasStopped = !activity.wasStopped;
		}		
	}

}
