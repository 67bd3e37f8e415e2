// Stand-in for the AdMob SDK's com.google.android.gms.ads.InterstitialAd: a load reports to the
// listener on the main thread, later (failing while AdRequest.failLoads); a loaded ad that is
// shown is closed by the user at once (onAdClosed, later), and must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AdListener listener;

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean fail = AdRequest.failLoads;
		handler.post(new Runnable() {
			public void run() {
				loaded = !fail;
				if (fail) {
					listener.onAdFailedToLoad(3);
				} else {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		handler.post(new Runnable() {
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
