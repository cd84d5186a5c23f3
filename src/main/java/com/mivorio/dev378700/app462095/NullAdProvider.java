/*
 * A SlideInBanner that never displays anything: every boolean hook returns false and both resource
 * ids are 0, so callers always get a "not shown" answer.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProvider extends SlideInBanner {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup parent, ScrollDirection direction) {
        return false;
    }

    /**
     * Android never uses 0 as a valid resource id, so neither value points at a real layout or
     * view.
     */
    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }
}
