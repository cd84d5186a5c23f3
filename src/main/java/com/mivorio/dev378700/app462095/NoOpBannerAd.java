/*
 * A SlideInBanner that never shows anything. It reports itself disabled and returns zero layout
 * and stub ids. Every inflate and show hook returns false without touching the activity or views,
 * so callers learn that no banner appeared.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAd extends SlideInBanner {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        // Zero is not a valid Android resource id, so nothing can be inflated from it.
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View appView) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup layout, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }
}
