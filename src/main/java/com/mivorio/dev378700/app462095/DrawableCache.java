/*
 * Declares index-keyed storage for drawables: lookup, insertion and presence check.
 */
package com.mivorio.dev378700.app462095;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

    Drawable getDrawable(int index);

    void putDrawable(int index, Drawable drawable);

    boolean hasDrawable(int index);
}
