/*
 * Posted to the cache handler after a drawable has been freshly loaded, it passes that drawable to
 * the task's listener, skipping the call when no listener is set.
 */
package com.mivorio.dev378700.app462095;

import android.graphics.drawable.Drawable;

final class DrawableLoadedRunnable implements Runnable
{
    final DrawableLoaderTask loader;

    final DrawableTask task;

    final Drawable drawable;

    DrawableLoadedRunnable(DrawableLoaderTask loader, DrawableTask task, Drawable drawable)
    {
        this.loader = loader;
        this.task = task;
        this.drawable = drawable;
    }

    @Override
    public final void run()
    {
        if (task.listener != null)
            task.listener.onDrawableLoaded(drawable);
    }
}
