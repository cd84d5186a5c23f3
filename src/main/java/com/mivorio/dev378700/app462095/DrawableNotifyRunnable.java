/*
 * Posted when a requested drawable is already cached; on run it reads the current drawable for the
 * task's index and passes it to the listener, skipping when either the listener or the drawable is
 * null.
 */
package com.mivorio.dev378700.app462095;

import android.graphics.drawable.Drawable;

final class DrawableNotifyRunnable implements Runnable
{

    DrawableNotifyRunnable(DrawableLoaderTask loader, DrawableTask task)
    {
        this.loader = loader;
        this.task = task;
    }

    final DrawableLoaderTask loader;

    final DrawableTask task;

    @Override
    public final void run()
    {
        if (task.listener != null)
        {
            final Drawable drawable = loader.owner.owner.getDrawable(task.index);
            if (drawable != null)
                task.listener.onDrawableLoaded(drawable);
        }
    }
}
