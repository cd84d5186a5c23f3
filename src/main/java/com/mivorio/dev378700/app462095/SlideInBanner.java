/*
 * Base for banner views that subclasses describe through a stub id, a layout and an enable flag.
 * show inflates the banner once into a ViewStub, and only while the device is online. showAnimated
 * adds a freshly inflated banner to a container and, when offline, schedules it to slide out.
 * onViewInflated lets the subclass fill the view and decide whether it stays visible.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInBanner {
   boolean visible;
   ActivityViewHook listener;
   private boolean pendingHide;

   public SlideInBanner() {
      this.visible = false;
      this.pendingHide = false;
   }

   /**
    * Returns true only when the banner was inflated and the subclass's onViewInflated accepted it;
    * any other outcome hides the stub.
    */
   public boolean show(final Activity activity) {
      boolean result = false;
      if (isEnabled() && activity != null) {
         final ViewStub bannerStub = (ViewStub) activity.findViewById(getStubId());
         if (activity != null && bannerStub != null) {
            // Only show banners if we have a network connection
            if (NetworkChecker.isConnected(activity)) {
               // Minimum banner height in dp
               int minHeight = 50;
               if (minHeight > 0) {
                  // Convert the minimum height to pixels
                  final float density = activity != null ?
                        activity.getResources().getDisplayMetrics().density :
                        1;
                  // Converts 50 dp to pixels with rounding: density 2.0 gives (int) 100.5 = 100
                  // px, and density 1.5 gives 75 px.
                  minHeight = (int) (minHeight * density + 0.5f);
               }
               // Prepare the ads view stub to be inflated.
               bannerStub.setLayoutResource(getLayoutResId());
               // -1 is View.NO_ID, so the inflated view keeps the id given in its own layout
               // instead of taking one from the stub.
               bannerStub.setInflatedId(-1);
               // Inflate a new instance of the layout and get a reference to the inflated view.
               final View banner = bannerStub.inflate();
               if (banner != null) {
                  if (minHeight > 0) {
                     // Set the minimum height
                     banner.setMinimumHeight(minHeight);
                  }
                  result = onViewInflated(activity, banner);
               }
            }
            // Reached when the device is offline or the subclass rejected the view.
            if (!result) bannerStub.setVisibility(View.GONE);
         }
      }
      return result;
   }

   /**
    * Unlike show, this does not check the network before inflating and ignores onViewInflated's
    * result; it returns true whenever a banner view was created and added to adsGroup.
    */
   public boolean showAnimated(final Activity activity, final ViewGroup adsGroup,
                               final ScrollDirection dir) {
      boolean result = false;
      if (activity != null && adsGroup != null) {
         final LayoutInflater inflater = activity.getLayoutInflater();
         final int layoutResId = getLayoutResId();
         View banner = null;
         // Note: we can do an unlimited number of inflates.
         if (isEnabled() && inflater != null) {
            // Inflate a new banner view
            banner = inflater.inflate(layoutResId, null);
            if (banner != null) onViewInflated(activity, banner);
         }
         if (banner != null) {
            adsGroup.addView(banner);
            switch (dir) {
               case DOWN:
                  // Only when offline, a 500 ms accelerating slide is set up to start after 20
                  // seconds. DOWN moves the banner down by its own height, and UP uses the same
                  // animation with a negative offset to move it up. BannerHideListener is attached
                  // to the animation.
                  if (ConnectivityHelper.isOffline(activity)) {
                     final Handler handler = new Handler();
                     final TranslateAnimation animation =
                           new TranslateAnimation(
                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                 Animation.RELATIVE_TO_SELF, 1.0f);
                     animation.setDuration(500);
                     animation.setInterpolator(new AccelerateInterpolator(1.0f));
                     animation.setAnimationListener(new BannerHideListener(banner));
                     handler.postDelayed(new AnimationStarter(banner, animation), 20000);
                  }
                  break;
               case UP:
                  if (ConnectivityHelper.isOffline(activity)) {
                     final Handler handler = new Handler();
                     final TranslateAnimation animation =
                           new TranslateAnimation(
                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                 Animation.RELATIVE_TO_SELF, -1.0f);
                     animation.setDuration(500);
                     animation.setInterpolator(new AccelerateInterpolator(1.0f));
                     animation.setAnimationListener(new BannerHideListener(banner));
                     handler.postDelayed(new AnimationStarter(banner, animation), 20000);
                  }
                  break;
               default:
                  break;
            }
            result = true;
         }
      }
      return result;
   }

   /**
    * Empty lifecycle hooks that subclasses may override.
    */
   protected void onStart(final Activity activity) {
   }

   protected void onResume(final Activity activity) {
   }

   /**
    * Id of the ViewStub that show looks up in the activity.
    */
   protected abstract int getStubId();

   /**
    * Layout that both show paths inflate for the banner.
    */
   protected abstract int getLayoutResId();

   protected void onPause(final Activity activity) {
   }

   protected void onDestroy(final Activity activity) {
   }

   /**
    * Subclasses fill the inflated banner here; show keeps the banner visible only when this
    * returns true.
    */
   protected abstract boolean onViewInflated(Activity activity, View adsView);

   /**
    * Checked first by both show paths; false means no banner is inflated.
    */
   protected abstract boolean isEnabled();
}
