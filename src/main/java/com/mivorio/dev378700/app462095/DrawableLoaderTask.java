/*
 * Drains the owning IconCache's queue of DrawableTask requests and loads each requested drawable
 * from a TypedArray of icons, reporting through the cache's handler. A drawable already held by
 * the store reached through owner.owner is announced again with DrawableNotifyRunnable. A newly
 * loaded one is stored there first and then delivered with DrawableLoadedRunnable.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoaderTask implements Runnable
{
    private DrawableLoaderTask(IconCache owner)
    {
        this.owner = owner;
    }

    DrawableLoaderTask(IconCache owner, byte unused)
    {
        this(owner);
    }

    final IconCache owner;

    @Override
    public final void run()
    {
        DrawableTask task;
        // Locks this loader instance, so two threads running the same loader cannot drain the
        // queue at the same time.
        synchronized (this)
        {
            while (owner.items.size() > 0)
            {
                // Removing from index 0 serves requests in the order they were queued.
                task = owner.items.remove(0);
                if (task != null)
                {
                    // An index already cached skips resource loading, and the listener is notified
                    // from the store instead.
                    if (owner.owner.hasDrawable(task.index) && owner.owner.getDrawable(task.index) != null)
                    {
                        owner.handler.post(new DrawableNotifyRunnable(this, task));
                        continue;
                    }
                    Context context = null;
                    if (owner.contextRef != null)
                        context = owner.contextRef.get();

                    TypedArray iconArray = null;
                    if (owner.iconArrayRef != null)
                        iconArray = owner.iconArrayRef.get();
                    // Context and icon array are read through references that can return null; if
                    // the array is gone but a context is still present, reloadIcons rebuilds it
                    // from the context's resources before reading it again.
                    if ((iconArray == null) && (context != null))
                    {
                        owner.reloadIcons(context.getResources());
                        if (owner.iconArrayRef != null)
                            iconArray = owner.iconArrayRef.get();
                    }

                    // The index must be at least 0, below 16777215 and within the array. A request
                    // that fails any check, or that has no context or array, is dropped without a
                    // callback.
                    if ((context != null) && (iconArray != null) && (task != null) && (task.index >= 0) && (task.index < 16777215) && (task.index < iconArray.length()))
                        try
                        {
                            final Drawable drawable = iconArray.getDrawable(task.index);
                            if (drawable != null)
                            {
                                // Storing before posting lets a later request for the same index
                                // take the cached path above.
                                owner.owner.putDrawable(task.index, drawable);
                                owner.handler.post(new DrawableLoadedRunnable(this, task, drawable));
                            }
                        }
                        catch (Resources.NotFoundException e)
                        {
                            // a missing drawable resource is skipped
                        }
                }
            }
        }
    }
}
