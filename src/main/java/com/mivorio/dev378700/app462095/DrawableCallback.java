/*
 * Callback interface through which a Drawable is handed back to whoever requested it.
 */
package com.mivorio.dev378700.app462095;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    public void onDrawableLoaded(Drawable imageDrawable);
}
