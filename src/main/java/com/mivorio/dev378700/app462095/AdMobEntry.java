package com.mivorio.dev378700.app462095;

final class AdMobEntry extends NetworkEntry
{
    /**
     * priority and adUnitId are stored by the base class.
     */
    AdMobEntry(int priority, String adUnitId)
    {
        super(priority, adUnitId);
    }

    @Override
    final InterstitialHelperBase createHelper()
    {
        return new AdMobInterstitialHelper(adUnitId);
    }
}
