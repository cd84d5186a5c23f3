package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class JavascriptAdBanner extends SlideInBanner {

	@Override
	protected final int getLayoutResId() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}

	@Override
	protected final boolean onViewInflated(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean show(Activity activity) {
		return false;
	}

	@Override
	public final boolean showAnimated(Activity activity, ViewGroup viewgroup,
			ScrollDirection scrolldirection) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}
}
