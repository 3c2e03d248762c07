package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: a() is "ad loaded".
 */
public abstract class AdListener {
	public void a() {
	}
}
