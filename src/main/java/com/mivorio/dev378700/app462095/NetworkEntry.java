/*
 * Base for an ad network entry that holds a priority and an ad unit id; each subclass builds the
 * matching interstitial helper.
 */
package com.mivorio.dev378700.app462095;

abstract class NetworkEntry
{
    public NetworkEntry(int priority, String adUnitId)
    {
        this.priority = priority;
        this.adUnitId = adUnitId;
    }

    abstract InterstitialHelperBase createHelper();

    final int priority;

    final String adUnitId;
}
