/*
 * Starts a stored Animation on a view when run, and holds the view only through a WeakReference,
 * so a posted instance does not keep the view alive.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final Animation animation;
  private final WeakReference viewRef;

  public AnimationStarter(View view, Animation animation)
  {
    this.viewRef = new WeakReference(view);
    this.animation = animation;
  }

  @Override
  public final void run()
  {
    View view = (View)this.viewRef.get();
    Animation anim = this.animation;
    // Does nothing if the view was collected, if the animation is null, or if the view is
    // View.GONE (visibility 8).
    if ((view != null) && (anim != null) && (view.getVisibility() != 8))
      view.startAnimation(anim);
  }
}
