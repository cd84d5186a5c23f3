/*
 * A SlideInBanner that shows nothing. It reports itself disabled, both show methods and
 * onViewInflated return false, and both ids are 0, so it fits wherever no banner should appear.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdHandler2
    extends SlideInBanner
{

    public NullAdHandler2()
    {
    }

    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean show(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup viewgroup, ScrollDirection scrolldirection)
    {
        return false;
    }

    @Override
    protected final int getLayoutResId()
    {
        // 0 is never a valid Android resource id, so no layout and no stub are named.
        return 0;
    }

    @Override
    protected final int getStubId()
    {
        return 0;
    }
}
