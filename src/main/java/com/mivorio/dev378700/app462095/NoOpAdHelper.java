/*
 * Provides a SlideInBanner that is never enabled. Every override returns false or 0, so the layout
 * and stub ids are 0, and both show methods return false without touching the activity or
 * container.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdHelper extends SlideInBanner {
   @Override
   protected final boolean isEnabled() {
      return false;
   }

   @Override
   protected final int getLayoutResId() {
      return 0;
   }

   @Override
   protected final int getStubId() {
      return 0;
   }

   @Override
   protected final boolean onViewInflated(Activity activity, View view) {
      return false;
   }

   @Override
   public final boolean show(Activity activity) {
      return false;
   }

   @Override
   public final boolean showAnimated(Activity activity, ViewGroup container, ScrollDirection direction) {
      return false;
   }
}
