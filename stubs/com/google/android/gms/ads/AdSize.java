package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner sizes; g is the smart banner.
 */
public final class AdSize {
	public static final AdSize g = new AdSize();
}
