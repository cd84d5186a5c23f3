/*
 * Keeps drawables in a Picasso LruCache as bitmaps, keyed by the decimal string of an integer id.
 * putDrawable stores a BitmapDrawable's own bitmap, or draws any other drawable into a new
 * ARGB_8888 bitmap. getDrawable wraps a hit in a new BitmapDrawable using the Resources of a
 * weakly held Context, and hasDrawable only tests whether the key is present.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Provides an in-memory cache for drawables.
 */
public final class BitmapDrawableCache implements DrawableCache {
    private final LruCache cache;       // holds the bitmaps
    /**
     * Held weakly so the cache does not keep the Context alive; once the Context is collected,
     * getDrawable returns null even for cached ids.
     */
    private WeakReference<Context> contextRef = null;    // for reconstructing BitmapDrawables

    public BitmapDrawableCache(final Context context) {
        this.cache = new LruCache(context);

        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final Drawable getDrawable(final int id) {
        final Bitmap bitmap = this.cache.get(Integer.toString(id));

        Resources res = null;

        if ((this.contextRef != null) && (this.contextRef.get() != null)) {
            final Context context = this.contextRef.get();
            if (context != null) {
                res = context.getResources();
            }
        }

        // Id 42 is read under the key "42"; a missing bitmap and missing Resources both give null.
        return ((bitmap != null) && (res != null)) ? new BitmapDrawable(res, bitmap) : null;
    }

    @Override
    public final void putDrawable(final int id, final Drawable drawable) {
        // local temporary storage
        Bitmap bitmap = null;

        // check the drawable type
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable with no intrinsic size, such as one reporting -1 by -1, is drawn into a
            // 1x1 bitmap, because createBitmap rejects sizes below 1.
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are overwritten to fill the bitmap, and the caller keeps those
            // new bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // if bitmap not null
        if (bitmap != null) {
            // add to cache
            this.cache.set(Integer.toString(id), bitmap);
        }
    }

    @Override
    public final boolean hasDrawable(final int id) {
        return this.cache.get(Integer.toString(id)) != null;
    }
}
