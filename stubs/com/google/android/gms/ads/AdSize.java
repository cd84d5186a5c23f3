// Stands in for Google Play services' com.google.android.gms.ads.AdSize (the BANNER size only).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
