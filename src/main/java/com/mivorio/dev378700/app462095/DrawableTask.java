/*
 * Request record that pairs an icon index with the callback that receives the loaded drawable.
 */
package com.mivorio.dev378700.app462095;

final class DrawableTask
{
    final IconCache owner;

    public int index;

    public DrawableCallback listener;

    private DrawableTask(IconCache owner)
    {
        this.owner = owner;
    }

    DrawableTask(IconCache owner, byte unused)
    {
        this(owner);
    }
}
