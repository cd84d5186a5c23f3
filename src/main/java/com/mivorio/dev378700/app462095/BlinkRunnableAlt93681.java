/*
 * Alternates the current-time view between visible and invisible on each run by flipping the
 * shared blinkVisible flag; it does nothing while the view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnableAlt93681 implements Runnable {
	final Radio93681 activity;

	BlinkRunnableAlt93681(Radio93681 parent) {
		this.activity = parent;
	}

	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);				
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}		
	}

}
