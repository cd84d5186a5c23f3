/*
 * Ad listener that passes interstitial load and close events back to its InterstitialAdLoader. On
 * close it can resume playback through an intent to AudioService, using static state held in
 * InterstitialHelperBase, and then clears the active context.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdCallback extends AdListener {
	final InterstitialAdLoader helper;
	
	InterstitialAdCallback(InterstitialAdLoader helper) {
		this.helper = helper;
	}
	
    @Override
    public final void onAdClosed() {
    	this.helper.interstitialAd = null;
    	
		Context context = InterstitialHelperBase.activeContext;
    	
	    if (context != null) {
	    	// When a resume is wanted, a saved item is sent with the PLAY_IF_PAUSED action and
	    	// then consumed. With no item, resumePending is only cleared.
	    	if (InterstitialHelperBase.resumeAfterAd) {
	    		InterstitialHelperBase.release(context);
	    		
		    	if (InterstitialHelperBase.resumeItem != null) {
		    		Intent intent = new Intent(
		    				"com.mivorio.dev378700.app462095.audio.action.PLAY_IF_PAUSED",
		    				null,
		    				context,
		    				AudioService.class);
		
		    		intent.putExtra(
		    				"com.mivorio.dev378700.app462095.extra.AUDIO_ITEM",
		    				InterstitialHelperBase.resumeItem);
		    				context.startService(intent);
		    		InterstitialHelperBase.resumeItem = null;
		    	} else {
		    		InterstitialHelperBase.resumePending = false;
		    	}
	    	}
    	}
    	
    	// Cleared even when no context was set, so a later close cannot act on a stale context.
    	InterstitialHelperBase.activeContext = null;
    	
    	this.helper.handleClosed();
    }
    
    @Override
    public final void onAdFailedToLoad(int i) {
	// finishLoading runs on both failure and success, so loading ends either way. Only failure
	// also drops the ad and calls handleLoadFailed.
	this.helper.finishLoading();
	this.helper.interstitialAd = null;
	this.helper.handleLoadFailed();
    }
    
    @Override
    public final void onAdLoaded() {
    	this.helper.finishLoading();
    }
};
