// Stands in for Google Play services' com.google.android.gms.ads.InterstitialAd (used as a field type only).
package com.google.android.gms.ads;

public final class InterstitialAd {
}
