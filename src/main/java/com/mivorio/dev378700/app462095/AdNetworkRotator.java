/*
 * Picks which banner ad helper to show, either by a weighted random draw in chooseNetwork or by
 * stepping through a fixed fallback order in attach, and forwards activity lifecycle calls to
 * whichever helpers exist. All state is static and shared by every instance: the lazily created
 * helpers, per-network percentages and cumulative cut-offs, and the fallback cursor
 * currentFallbackIndex. A successful chooseNetwork, like release, sets the cursor to 0, so the
 * next attach call starts its scan at index 1. In the shown selection code only AdMob (fallback
 * index 1) and LeadBolt (fallback index 4, switched off by a constant) can be picked.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdNetworkRotator implements ActivityViewHook {

	/**
	 * Helpers are static and shared across instances; each stays null until created, and the
	 * lifecycle methods skip null ones.
	 */
	private static AdMobBanner adMobHelper;
	private static NoAdsHelper millennialMediaHelper;
	private static NoAdsHelper mobPartnerHelper;
	private static NoAdsHelper adZerkHelper;
	private static NoAdsHelper javascriptAdHelper;
	private static NoAdsHelper leadBoltHelper;
	private static NoOpAdHelper adIQuityHelper;
	private static NullAdHandler2 amazonHelper;
	private static NoAdsHelper samsungAdHubHelper;
	private static NullAdProvider appLovinHelper;
	private static NoAdsHelper startAppHelper;
	private static NullAdHandler airpushHelper;
	private static NoOpBannerAd airpush360Helper;
    private static NoAdsHelper staticAdHelper;

	/**
	 * Fallback cursor: attach increments it before scanning, while chooseNetwork (on success) and
	 * release put it back to 0.
	 */
	private static int currentFallbackIndex;

	/**
	 * While false, AdMob counts as enabled in every share, cut-off and fallback check;
	 * resetCutOffs sets it back to false.
	 */
	private static boolean adMobDisabled;

	/**
	 * A compile-time false, so the LeadBolt branches in chooseNetwork and the index-4 fallback
	 * never apply.
	 */
	private static final boolean leadBoltEnabled = false;

	/**
	 * A compile-time true, so chooseNetwork always draws.
	 */
	private static final boolean adsEnabled = true;

    /**
     * Share of the 0..99 draw per network; -1 means not assigned yet, and chooseNetwork overwrites
     * the enabled networks' values whenever their total is not 100.
     */
    private static int adMobPercentage = -1;
    private static int millennialMediaPercentage = -1;
    private static int mobPartnerPercentage = -1;
    private static int adZerkPercentage = -1;
    private static int javascriptAdPercentage = -1;
    private static int staticAdPercentage = -1;
    private static int leadBoltPercentage = -1;
    private static int adIQuityPercentage = -1;
    private static int amazonPercentage = -1;
    private static int samsungAdHubPercentage = -1;
    private static int appLovinPercentage = -1;
    private static int startAppPercentage = -1;
    private static int airpushPercentage = -1;
    private static int airpush360Percentage = -1;

    /**
     * Cumulative upper bounds on the draw: a network wins when the draw is below its cut-off and
     * no network checked before it matched. Because the draw is at least 0, a cut-off still at -1
     * can never match.
     */
    private static int adMobCutOff = -1;
    private static int millennialMediaCutOff = -1;
    private static int mobPartnerCutOff = -1;
    private static int adZerkCutOff = -1;
    private static int javascriptAdCutOff = -1;
    private static int leadBoltCutOff = -1;
    private static int adIQuityCutOff = -1;
    private static int amazonCutOff = -1;
    private static int samsungAdHubCutOff = -1;
    private static int appLovinCutOff = -1;
    private static int startAppCutOff = -1;
    private static int airpushCutOff = -1;
    private static int airpush360CutOff = -1;
    private static int staticAdCutOff = -1;

	/**
	 * While false, chooseNetwork rebuilds the cut-offs on every call; resetCutOffs puts it back to
	 * false.
	 */
	private static boolean cutOffsInitialized = false;
	
	/**
	 * Last index the fallback scan in attach will try.
	 */
	private static final int maxFallbackIndex;

	/**
	 * At most two networks are counted here, so the max always yields 9; for example AdMob counted
	 * (1) and LeadBolt off gives max(1, 9) = 9.
	 */
	static
    {
        int enabledCount = 0;

        if(!adMobDisabled)
        {
            enabledCount++;
        }

        if (leadBoltEnabled) {
            enabledCount++;
        }
        int maxFallback = 9;
        
        maxFallbackIndex = Math.max(enabledCount, maxFallback);
    }

	/**
	 * Forwards to each non-null helper in a fixed order; onActivityResume and onActivityPause
	 * follow the same pattern.
	 */
	static void onActivityStart(Activity activity)
	{
		if (adMobHelper != null) adMobHelper.onStart(activity);
		if (millennialMediaHelper != null) millennialMediaHelper.onStart(activity);
		if (mobPartnerHelper != null) mobPartnerHelper.onStart(activity);
		if (adZerkHelper != null) adZerkHelper.onStart(activity);
		if (javascriptAdHelper != null) javascriptAdHelper.onStart(activity);
		if (leadBoltHelper != null) leadBoltHelper.onStart(activity);
		if (adIQuityHelper != null) adIQuityHelper.onStart(activity);
		if (amazonHelper != null) amazonHelper.onStart(activity);
		if (samsungAdHubHelper != null) samsungAdHubHelper.onStart(activity);
		if (appLovinHelper != null) appLovinHelper.onStart(activity);
		if (startAppHelper != null) startAppHelper.onStart(activity);
		if (airpushHelper != null) airpushHelper.onStart(activity);
		if (airpush360Helper != null) airpush360Helper.onStart(activity);
        if (staticAdHelper != null) staticAdHelper.onStart(activity);
	}

	/**
	 * Cut-offs are cleared and marked for rebuild only if AdMob had been disabled; AdMob is then
	 * re-enabled in every case, so the next chooseNetwork recomputes shares with AdMob included.
	 */
	static void resetCutOffs()
	{
		if (adMobDisabled == true)
		{
			cutOffsInitialized = false;
			adMobCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptAdCutOff = -1;
            leadBoltCutOff = -1;
            adIQuityCutOff = -1;
            amazonCutOff = -1;
            samsungAdHubCutOff = -1;
            appLovinCutOff = -1;
            startAppCutOff = -1;
            airpushCutOff = -1;
            airpush360CutOff = -1;
            staticAdCutOff = -1;
		}
		adMobDisabled = false;
	}

	static void onActivityResume(Activity activity)
	{
		if (adMobHelper != null) adMobHelper.onResume(activity);
		if (millennialMediaHelper != null) millennialMediaHelper.onResume(activity);
		if (mobPartnerHelper != null) mobPartnerHelper.onResume(activity);
		if (adZerkHelper != null) adZerkHelper.onResume(activity);
		if (javascriptAdHelper != null) javascriptAdHelper.onResume(activity);
		if (leadBoltHelper != null) leadBoltHelper.onResume(activity);
		if (adIQuityHelper != null) adIQuityHelper.onResume(activity);
		if (amazonHelper != null) amazonHelper.onResume(activity);
		if (samsungAdHubHelper != null) samsungAdHubHelper.onResume(activity);
		if (appLovinHelper != null) appLovinHelper.onResume(activity);
		if (startAppHelper != null) startAppHelper.onResume(activity);
		if (airpushHelper != null) airpushHelper.onResume(activity);
		if (airpush360Helper != null) airpush360Helper.onResume(activity);
        if (staticAdHelper != null) staticAdHelper.onResume(activity);
	}

	static void onActivityPause(Activity activity)
	{
		if (adMobHelper != null) adMobHelper.onPause(activity);
		if (millennialMediaHelper != null) millennialMediaHelper.onPause(activity);
		if (mobPartnerHelper != null) mobPartnerHelper.onPause(activity);
		if (adZerkHelper != null) adZerkHelper.onPause(activity);
		if (javascriptAdHelper != null) javascriptAdHelper.onPause(activity);
		if (leadBoltHelper != null) leadBoltHelper.onPause(activity);
		if (adIQuityHelper != null) adIQuityHelper.onPause(activity);
		if (amazonHelper != null) amazonHelper.onPause(activity);
		if (samsungAdHubHelper != null) samsungAdHubHelper.onPause(activity);
		if (appLovinHelper != null) appLovinHelper.onPause(activity);
		if (startAppHelper != null) startAppHelper.onPause(activity);
		if (airpushHelper != null) airpushHelper.onPause(activity);
		if (airpush360Helper != null) airpush360Helper.onPause(activity);
        if (staticAdHelper != null) staticAdHelper.onPause(activity);
	}

	static void clearNetworkReferences()
	{
		if (adMobHelper != null) { AdMobBanner helper = adMobHelper; }
		if (millennialMediaHelper != null) { NoAdsHelper helper = millennialMediaHelper; }
		if (mobPartnerHelper != null) { NoAdsHelper helper = mobPartnerHelper; }
		if (adZerkHelper != null) { NoAdsHelper helper = adZerkHelper; }
		if (javascriptAdHelper != null) { NoAdsHelper helper = javascriptAdHelper; }
		if (leadBoltHelper != null) { NoAdsHelper helper = leadBoltHelper; }
		if (adIQuityHelper != null) { NoOpAdHelper helper = adIQuityHelper; }
		if (amazonHelper != null) { NullAdHandler2 helper = amazonHelper; }
		if (samsungAdHubHelper != null) { NoAdsHelper helper = samsungAdHubHelper; }
		if (appLovinHelper != null) { NullAdProvider helper = appLovinHelper; }
		if (startAppHelper != null) { NoAdsHelper helper = startAppHelper; }
		if (airpushHelper != null) { NullAdHandler helper = airpushHelper; }
		if (airpush360Helper != null) { NoOpBannerAd helper = airpush360Helper; }
        if (staticAdHelper != null) { NoAdsHelper helper = staticAdHelper; }
	}

    static void clearNetworkRefs()
    {
		if (adMobHelper != null) { AdMobBanner helper = adMobHelper; }
		if (millennialMediaHelper != null) { NoAdsHelper helper = millennialMediaHelper; }
		if (mobPartnerHelper != null) { NoAdsHelper helper = mobPartnerHelper; }
		if (adZerkHelper != null) { NoAdsHelper helper = adZerkHelper; }
		if (javascriptAdHelper != null) { NoAdsHelper helper = javascriptAdHelper; }
		if (leadBoltHelper != null) { NoAdsHelper helper = leadBoltHelper; }
		if (adIQuityHelper != null) { NoOpAdHelper helper = adIQuityHelper; }
		if (amazonHelper != null) { NullAdHandler2 helper = amazonHelper; }
		if (samsungAdHubHelper != null) { NoAdsHelper helper = samsungAdHubHelper; }
		if (appLovinHelper != null) { NullAdProvider helper = appLovinHelper; }
		if (startAppHelper != null) { NoAdsHelper helper = startAppHelper; }
		if (airpushHelper != null) { NullAdHandler helper = airpushHelper; }
		if (airpush360Helper != null) { NoOpBannerAd helper = airpush360Helper; }
        if (staticAdHelper != null) { NoAdsHelper helper = staticAdHelper; }
    }

	static void onInitialize()
	{
	}

	/**
	 * Returns 0, 1 or 2; chooseNetwork divides 100 by this value only when it is above 0.
	 */
	private static int countEnabledNetworks()
	{
        int enabledCount = 0;

        if(!adMobDisabled)
        {
            enabledCount++;
        }

		if (leadBoltEnabled) enabledCount++;
		return enabledCount;
	}


	/**
	 * Creates the shared AdMob helper on first use and returns that same instance on every later
	 * call.
	 */
	private static SlideInBanner getAdMobNetwork()
	{
		if (adMobHelper == null) adMobHelper = new AdMobBanner();
		return adMobHelper;
	}

	/**
	 * Same lazy creation for the LeadBolt slot, which is backed by a NoAdsHelper.
	 */
	private static SlideInBanner getLeadBoltNetwork()
	{
		if (leadBoltHelper == null) leadBoltHelper = new NoAdsHelper();
		return leadBoltHelper;
	}

	/**
	 * Puts the fallback cursor back to 0, so the next attach scan starts at index 1 again.
	 */
	@Override
	public final void release()
	{
		String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		currentFallbackIndex = 0;
	}

	/**
	 * Does nothing when view is null. Otherwise it advances the cursor and scans up to
	 * maxFallbackIndex; the first index with an enabled network wins. Example: cursor 0 moves to 1
	 * and AdMob is chosen; on the next call the cursor moves to 2, indexes 2..9 match nothing, and
	 * the view is left as it is.
	 */
	@Override
	public final void attach(Activity activity, View view)
	{
		SlideInBanner helper = null;
		if (view != null)
		{
			String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
			message = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
			// Incrementing before the scan moves each call past the index tried last time; once
			// the cursor passes 9 the loop body never runs.
			currentFallbackIndex = currentFallbackIndex + 1;
			// Only index 1 (AdMob) and index 4 (LeadBolt) map to networks, and break keeps the
			// first match.
			for (int checkIndex = currentFallbackIndex; checkIndex <= maxFallbackIndex; checkIndex++)
			{
				if (adMobDisabled == false && checkIndex == 1)
				{
					helper = getAdMobNetwork();
					message = "chose AdMob, index: " + checkIndex;
					break;
				}

				if (leadBoltEnabled == true && checkIndex == 4)
				{
					helper = getLeadBoltNetwork();
					message = "chose LeadBolt, index: " + checkIndex;
					break;
				}
			}

			// The rotator registers itself as the helper's listener and marks the helper not
			// visible before any view is built.
			if (helper != null)
			{
				helper.listener = this;
				helper.visible = false;
			}

			if (helper != null)
			{
				// The given view is swapped for the helper's layout, and the helper is told about
				// the new view only when replaceView returns one.
				view = ViewInflater.replaceView(view, helper.getLayoutResId());
				if (view != null) helper.onViewInflated(activity, view);
			}
		}
	}

	// Picks a network by comparing a random percentage with the cumulative cut-offs.
	public final SlideInBanner chooseNetwork()
	{
		// Stays null when no enabled network's cut-off exceeds the draw.
		SlideInBanner helper = null;
		if (adsEnabled == true)
		{
            int totalAdNetworks = 0;
			// Uniform draw from 0 to 99 inclusive.
			int randInt = new Random().nextInt(100);
			int enabledCount = countEnabledNetworks();
			
			// Adds up the current shares of enabled networks; they start at -1, so the first call
			// always takes the recompute branch below.
			if(!adMobDisabled) totalAdNetworks += adMobPercentage;

			if (leadBoltEnabled) totalAdNetworks += leadBoltPercentage;

			// Splits 100 evenly among enabled networks. With AdMob and LeadBolt both on: remainder
			// 100 % 2 = 0 and percent 50, so each gets 50. With AdMob alone: remainder 0 and
			// percent 100.
			if (totalAdNetworks != 100 && enabledCount > 0)
			{
				int remainder = 100 % enabledCount;
				int percent = ((enabledCount == 1) ?  100 : 100 / enabledCount);

				if(!adMobDisabled)
				{
					// The first enabled network absorbs the remainder so the shares sum to 100;
					// zeroing it keeps LeadBolt from getting it a second time.
					adMobPercentage = percent + remainder;
					remainder = 0;
				}

				if (leadBoltEnabled)
				{
					leadBoltPercentage = percent + remainder;
				}
			}

			// Cut-offs are running totals in the order AdMob then LeadBolt. With shares 50 and 50
			// they become 50 and 100.
			if (cutOffsInitialized == false)
			{
                int totalCutOffs = 0;

                if(!adMobDisabled)
                {
                    totalCutOffs += adMobPercentage;
                    adMobCutOff = totalCutOffs;
                }

                if (leadBoltEnabled)
                {
                    totalCutOffs += leadBoltPercentage;
                    leadBoltCutOff = totalCutOffs;
                }

				String message = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
				message = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
				message = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
				message = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
				message = "initAdPercentages mJavascriptAdPercentage: " + javascriptAdPercentage;
				message = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
				message = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
				message = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
				message = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
				message = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
				message = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
				message = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
				message = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
				message = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
				message = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
				message = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
				message = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
				message = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
				message = "initAdPercentages mJavascriptAdCutOff: " + javascriptAdCutOff;
				message = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
				message = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
				message = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
				message = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
				message = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
				message = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
				message = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
				message = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
				message = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;
			}

			// Checked in cut-off order, so with cut-offs 50 and 100 a draw of 37 picks AdMob and a
			// draw of 73 picks LeadBolt; with AdMob alone at 100, every draw picks AdMob.
			if (adMobDisabled == false && randInt < adMobCutOff)
			{
				helper = getAdMobNetwork();
			}
			else if (leadBoltEnabled == true && randInt < leadBoltCutOff)
			{
				helper = getLeadBoltNetwork();
			}

			if (helper != null)
			{
				helper.listener = this;
				helper.visible = false;
				// A successful pick resets the fallback cursor, so a later attach starts its scan
				// at index 1.
				currentFallbackIndex = 0;
			}
		}
		return helper;
	}
}
