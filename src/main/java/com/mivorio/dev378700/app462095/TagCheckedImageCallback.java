/*
 * Delivers a loaded drawable to an ImageView only if the view still carries the integer tag given
 * at creation, so a view reused for another item is not given a stale image.
 */
package com.mivorio.dev378700.app462095;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedImageCallback implements DrawableCallback {

    /**
     * The soft reference lets the view be collected while the load is pending. Once it is cleared,
     * the result is dropped.
     */
    private final SoftReference viewRef;
    private final int tag;

    public TagCheckedImageCallback ( ImageView view, int t ) {
        viewRef = new SoftReference ( view );
        tag = t;
    }

    @Override
    public final void onDrawableLoaded ( Drawable drawable ) {
        ImageView view = ( ImageView ) viewRef.get ();
        if ( view != null ) {
            Object tagValue = view.getTag ();
            if ( tagValue != null && tagValue instanceof Integer && ( ( ( Integer ) tagValue ).intValue () ) == tag ) {
                // Clearing the tag on delivery makes a second callback with the same tag do
                // nothing.
                view.setTag ( null );
                view.setImageDrawable ( drawable );
            }
        }
    }

}
