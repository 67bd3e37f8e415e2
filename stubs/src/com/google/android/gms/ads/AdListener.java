// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdListener: the events of a banner or
// interstitial, delivered on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
