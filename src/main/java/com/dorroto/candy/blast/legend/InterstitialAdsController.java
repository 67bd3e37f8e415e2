package com.dorroto.candy.blast.legend;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mivinia.common.callback.Callback;

/**
 * Loads and shows an AdMob interstitial. The callback of showAd runs on the game's thread when the
 * ad closes.
 */
public final class InterstitialAdsController {

	private GameActivity activity;

	InterstitialAd interstitialAd;

	/**
	 * Set by the listener on the UI thread, read from the game's thread as well.
	 */
	private volatile boolean adLoaded = false;

	private Callback closeCallback;

	private boolean logEnabled = true;

	public InterstitialAdsController(GameActivity activity) {
		this.activity = activity;

		interstitialAd = new InterstitialAd(this.activity);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adLoaded = false;
				log("onAdFailedToLoad" + errorCode);
			}

			@Override
			public void onAdLoaded() {
				adLoaded = true;
				log("onAdLoaded");
			}

			@Override
			public void onAdClosed() {
				log("onAdClosed");
				done(closeCallback);
			}
		});
	}

	public boolean isAdLoaded() {
		return adLoaded;
	}

	public void requestAd() {
		log("requestAd");
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	// Called from the game's thread: with no ad loaded the callback runs at once.
	public void showAd(final Callback callback) {
		if (!adLoaded) {
			log("showAd fail not loaded");
			if (callback != null) {
				callback.onDone();
			}
			return;
		}
		adLoaded = false;
		closeCallback = callback;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				log("showAd");
				interstitialAd.show();
			}
		});
	}

	private void done(final Callback callback) {
		if (callback != null) {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					callback.onDone();
				}
			});
		}
	}

	private void log(String value) {
		if (logEnabled) {
			System.out.println("interstitialAd:" + value);
		}
	}
}
