/*
 * A LinearLayout panel that tracks whether it is open and, when an animation reports its end to
 * the listener, flips that flag and shows or hides itself to match. The constructor reads an
 * animation duration from styled attributes and loads the fade animation resource.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private boolean isOpen;
	private Animation animation = null;	
	private int animationDuration = 300; // Duration in ms
	
	class SlidingPanelListener implements Animation.AnimationListener {
		private SlidingPanel slidingPanel = null;
		public SlidingPanelListener(SlidingPanel slidingPanel) {
			this.slidingPanel = slidingPanel;
		}
		
		public void onAnimationEnd(Animation animation) {
			String message;
			// The flag is toggled rather than set, so isOpen stays correct only with exactly one
			// end event per open or close; an extra event inverts it.
			slidingPanel.isOpen = !slidingPanel.isOpen;
			
			if (slidingPanel.isOpen) {
				slidingPanel.setVisibility(VISIBLE);
				message = "onAnimationEnd isOpen: " + slidingPanel.isOpen;
			}
			else {
				// GONE also removes the panel from layout, not only from view.
				slidingPanel.setVisibility(GONE);
				message = "onAnimationEnd isOpen: " + slidingPanel.isOpen;
			}
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}
	Animation.AnimationListener animationListener = new SlidingPanelListener(this);
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		isOpen = false;

		TypedArray a = context.obtainStyledAttributes(
			attrs, 
			R.styleable.SlidingPanel, 
			0, 0);
		
		// Index 0 is the first attribute of R.styleable.SlidingPanel; 300 ms applies when
		// it is not set.
		animationDuration = a.getInt(
				0,							// index
				300							// default
		);
		
		// A TypedArray must not be read after recycle, so every attribute is read before this
		// call.
		a.recycle();
		
		animation = (Animation)AnimationUtils.loadAnimation(
			context, 
			R.anim.fade
		);
		
		String message = "SlidingPanel construct isOpen: " + isOpen;
	}
}
