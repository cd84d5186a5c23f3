/*
 * Banner that never appears. It reports itself disabled and returns zero for its stub and layout
 * resource ids. Each show, animated show and inflate callback returns false without touching the
 * activity or any view.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdHandler extends SlideInBanner {
    @Override
    protected final int getStubId() {
        return 0;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean show(Activity parentActivity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity parentActivity, ViewGroup parent, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final boolean onViewInflated(Activity parentActivity, View view) {
        return false;
    }
}
