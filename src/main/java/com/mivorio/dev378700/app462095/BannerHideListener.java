/*
 * An animation listener that sets the given view to GONE once its animation ends, so the hidden
 * banner stops taking layout space; the start and repeat callbacks do nothing.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;
import android.view.animation.Animation;

final class BannerHideListener implements Animation.AnimationListener {
	private final View banner;

	BannerHideListener(View banner) {
		this.banner = banner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		banner.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
