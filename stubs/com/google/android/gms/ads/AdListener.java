// Stand-in for Google Mobile Ads: the callbacks of an ad; the stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
