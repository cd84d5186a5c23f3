/*
 * Relays activity lifecycle calls to up to fourteen banner providers held in static fields, and
 * searches for a fallback banner to put into a container view. Each lifecycle relay checks every
 * provider field for null and calls the same method on each one that is set, in declaration order.
 * attach moves a static fallback index that all instances share, then searches from that index up
 * to maxFallbackCount for a provider. When it finds one, it links the provider to this manager,
 * marks it visible and inflates its layout in place of the container. release puts the index back
 * to 0, so the next attach searches from 1 again.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;

/**
 * The hook is implemented through attach and release only. Every field is static, so all instances
 * read and move the same fallback index and the same providers.
 */
public final class AdFallbackManager implements ActivityViewHook
{
    /**
     * Each provider field starts as null and is checked before every relay call, so a field that
     * is never assigned is skipped by the lifecycle methods.
     */
    private static AdMobBanner firstAdProvider;
    private static NoAdsHelper secondAdProvider;
    private static NoAdsHelper thirdAdProvider;
    private static NoAdsHelper fourthAdProvider;
    private static NoAdsHelper fifthAdProvider;
    private static NoAdsHelper sixthAdProvider;
    private static NoOpAdHelper seventhAdProvider;
    private static NullAdHandler2 eighthAdProvider;
    private static NoAdsHelper ninthAdProvider;
    private static NullAdProvider tenthAdProvider;
    private static NoAdsHelper eleventhAdProvider;
    private static NullAdHandler twelfthAdProvider;
    private static NoOpBannerAd thirteenthAdProvider;
    private static NoAdsHelper fourteenthAdProvider;
    /**
     * Last fallback position handed out. attach raises it by one before searching, release sets it
     * back to 0, and nothing else lowers it.
     */
    private static int currentFallbackIndex = 0;

    private static final boolean debugMode = false;
    private static final boolean testMode = false;
    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = 0;
    private static int networkIndex7 = -1;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;

    private static boolean adsEnabled = false;

    /**
     * Evaluates to 9. With debugMode false this is max(0, 9), and with it true max(1, 9) is still
     * 9, so the flag never changes the search limit.
     */
    private static final int maxFallbackCount = Math.max(debugMode ? 1 : 0, 9);

    /**
     * Calls onResume on each provider that has been set, in field order, passing the same
     * activity; the null checks are needed because any field may still be unset.
     */
    static void onActivityStart(Activity ctx)
    {
        if (firstAdProvider != null)
            firstAdProvider.onResume(ctx);
        if (secondAdProvider != null)
            secondAdProvider.onResume(ctx);
        if (thirdAdProvider != null)
            thirdAdProvider.onResume(ctx);
        if (fourthAdProvider != null)
            fourthAdProvider.onResume(ctx);
        if (fifthAdProvider != null)
            fifthAdProvider.onResume(ctx);
        if (sixthAdProvider != null)
            sixthAdProvider.onResume(ctx);
        if (seventhAdProvider != null)
            seventhAdProvider.onResume(ctx);
        if (eighthAdProvider != null)
            eighthAdProvider.onResume(ctx);
        if (ninthAdProvider != null)
            ninthAdProvider.onResume(ctx);
        if (tenthAdProvider != null)
            tenthAdProvider.onResume(ctx);
        if (eleventhAdProvider != null)
            eleventhAdProvider.onResume(ctx);
        if (twelfthAdProvider != null)
            twelfthAdProvider.onResume(ctx);
        if (thirteenthAdProvider != null)
            thirteenthAdProvider.onResume(ctx);
        if (fourteenthAdProvider != null)
            fourteenthAdProvider.onResume(ctx);
    }

    static void checkProviders()
    {
        if (firstAdProvider != null)
        {
            AdMobBanner provider = firstAdProvider;
        }

        if (secondAdProvider != null)
        {
            NoAdsHelper provider = secondAdProvider;
        }

        if (thirdAdProvider != null)
        {
            NoAdsHelper provider = thirdAdProvider;
        }

        if (fourthAdProvider != null)
        {
            NoAdsHelper provider = fourthAdProvider;
        }

        if (fifthAdProvider != null)
        {
            NoAdsHelper provider = fifthAdProvider;
        }

        if (sixthAdProvider != null)
        {
            NoAdsHelper provider = sixthAdProvider;
        }

        if (seventhAdProvider != null)
        {
            NoOpAdHelper provider = seventhAdProvider;
        }

        if (eighthAdProvider != null)
        {
            NullAdHandler2 provider = eighthAdProvider;
        }

        if (ninthAdProvider != null)
        {
            NoAdsHelper provider = ninthAdProvider;
        }

        if (tenthAdProvider != null)
        {
            NullAdProvider provider = tenthAdProvider;
        }

        if (eleventhAdProvider != null)
        {
            NoAdsHelper provider = eleventhAdProvider;
        }

        if (twelfthAdProvider != null)
        {
            NullAdHandler provider = twelfthAdProvider;
        }

        if (thirteenthAdProvider != null)
        {
            NoOpBannerAd provider = thirteenthAdProvider;
        }

        if (fourteenthAdProvider != null)
        {
            NoAdsHelper provider = fourteenthAdProvider;
        }
    }

    /**
     * Calls onPause on each provider that has been set, in field order, and skips unset fields.
     */
    static void onActivityResume(Activity ctx)
    {
        if (firstAdProvider != null)
            firstAdProvider.onPause(ctx);
        if (secondAdProvider != null)
            secondAdProvider.onPause(ctx);
        if (thirdAdProvider != null)
            thirdAdProvider.onPause(ctx);
        if (fourthAdProvider != null)
            fourthAdProvider.onPause(ctx);
        if (fifthAdProvider != null)
            fifthAdProvider.onPause(ctx);
        if (sixthAdProvider != null)
            sixthAdProvider.onPause(ctx);
        if (seventhAdProvider != null)
            seventhAdProvider.onPause(ctx);
        if (eighthAdProvider != null)
            eighthAdProvider.onPause(ctx);
        if (ninthAdProvider != null)
            ninthAdProvider.onPause(ctx);
        if (tenthAdProvider != null)
            tenthAdProvider.onPause(ctx);
        if (eleventhAdProvider != null)
            eleventhAdProvider.onPause(ctx);
        if (twelfthAdProvider != null)
            twelfthAdProvider.onPause(ctx);
        if (thirteenthAdProvider != null)
            thirteenthAdProvider.onPause(ctx);
        if (fourteenthAdProvider != null)
            fourteenthAdProvider.onPause(ctx);
    }

    static void checkProvidersAgain()
    {
        if (firstAdProvider != null)
        {
            AdMobBanner provider = firstAdProvider;
        }

        if (secondAdProvider != null)
        {
            NoAdsHelper provider = secondAdProvider;
        }

        if (thirdAdProvider != null)
        {
            NoAdsHelper provider = thirdAdProvider;
        }

        if (fourthAdProvider != null)
        {
            NoAdsHelper provider = fourthAdProvider;
        }

        if (fifthAdProvider != null)
        {
            NoAdsHelper provider = fifthAdProvider;
        }

        if (sixthAdProvider != null)
        {
            NoAdsHelper provider = sixthAdProvider;
        }

        if (seventhAdProvider != null)
        {
            NoOpAdHelper provider = seventhAdProvider;
        }

        if (eighthAdProvider != null)
        {
            NullAdHandler2 provider = eighthAdProvider;
        }

        if (ninthAdProvider != null)
        {
            NoAdsHelper provider = ninthAdProvider;
        }

        if (tenthAdProvider != null)
        {
            NullAdProvider provider = tenthAdProvider;
        }

        if (eleventhAdProvider != null)
        {
            NoAdsHelper provider = eleventhAdProvider;
        }

        if (twelfthAdProvider != null)
        {
            NullAdHandler provider = twelfthAdProvider;
        }

        if (thirteenthAdProvider != null)
        {
            NoOpBannerAd provider = thirteenthAdProvider;
        }

        if (fourteenthAdProvider != null)
        {
            NoAdsHelper provider = fourteenthAdProvider;
        }
    }

    /**
     * Each created provider has onDestroy called, and the static fields still hold them afterwards.
     */
    static void onActivityPause(Activity ctx)
    {
        if (firstAdProvider != null)
            firstAdProvider.onDestroy(ctx);
        if (secondAdProvider != null)
            secondAdProvider.onDestroy(ctx);
        if (thirdAdProvider != null)
            thirdAdProvider.onDestroy(ctx);
        if (fourthAdProvider != null)
            fourthAdProvider.onDestroy(ctx);
        if (fifthAdProvider != null)
            fifthAdProvider.onDestroy(ctx);
        if (sixthAdProvider != null)
            sixthAdProvider.onDestroy(ctx);
        if (seventhAdProvider != null)
            seventhAdProvider.onDestroy(ctx);
        if (eighthAdProvider != null)
            eighthAdProvider.onDestroy(ctx);
        if (ninthAdProvider != null)
            ninthAdProvider.onDestroy(ctx);
        if (tenthAdProvider != null)
            tenthAdProvider.onDestroy(ctx);
        if (eleventhAdProvider != null)
            eleventhAdProvider.onDestroy(ctx);
        if (twelfthAdProvider != null)
            twelfthAdProvider.onDestroy(ctx);
        if (thirteenthAdProvider != null)
            thirteenthAdProvider.onDestroy(ctx);
        if (fourteenthAdProvider != null)
            fourteenthAdProvider.onDestroy(ctx);
    }

    static void releaseAdsResources()
    {
    }

    @Override
    public final void release()
    {
        String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        // With the index at 0, the next attach computes its start as 0 + 1 = 1, the lowest
        // position the search uses.
        currentFallbackIndex = 0;
    }

    @Override
    public final void attach(Activity ctx, View containerView)
    {
        // A null container returns before the shared index moves, so such a call uses up no
        // fallback position.
        if (containerView == null)
        {
            return;
        }

        String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
        message = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);

        SlideInBanner adProvider;
        // The search starts one past the last position handed out.
        int searchIndex = currentFallbackIndex + 1;

        // The index advances before the search, whether or not a provider is found. From 0, a
        // first attach stores 1 and a second stores 2, so repeated calls walk forward until
        // release resets it.
        currentFallbackIndex = searchIndex;
        while (true)
        {
            // Once the search passes maxFallbackCount (9) it gives up with no provider, and
            // nothing below is inflated.
            if (searchIndex > maxFallbackCount)
            {
                adProvider = null;
                break;
            }

            // With debugMode false this test holds for every index, so each one is stepped over:
            // starting at 1, the loop visits 1 through 9, reaches 10 and ends with a null
            // provider. The provider branch below runs only when debugMode is true and the index
            // equals -1.
            if (!debugMode || searchIndex != -1)
            {
                searchIndex++;
                continue;
            }

            // The provider is created the first time it is selected and kept in the static field,
            // so later selections and the lifecycle relays all reach the same instance.
            if (sixthAdProvider == null)
            {
                sixthAdProvider = new NoAdsHelper();
            }
            adProvider = sixthAdProvider;
            message = "chose LeadBolt, index: " + searchIndex;
            break;
        }

        if (adProvider != null)
        {
            // The provider is pointed at this manager and marked visible before its view is
            // inflated.
            adProvider.listener = this;
            adProvider.visible = true;
        }

        if (adProvider != null)
        {
            // ViewInflater.replaceView receives the container and the provider's layout resource
            // id. If it returns null, onViewInflated is not called and the provider gets no view.
            View adView = ViewInflater.replaceView(containerView, adProvider.getLayoutResId());

            if (adView != null)
            {
                adProvider.onViewInflated(ctx, adView);
            }
        }
    }
}
