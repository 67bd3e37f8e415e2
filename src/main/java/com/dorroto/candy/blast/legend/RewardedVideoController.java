package com.dorroto.candy.blast.legend;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mivinia.common.callback.ArgCallback;

/**
 * Loads and shows an AdMob rewarded video. rewardCallback gets, on the game's thread, true when
 * the video was watched to the end, false when it was closed early or none was ready.
 */
public final class RewardedVideoController {

	GameActivity activity;

	ArgCallback<Boolean> rewardCallback;

	RewardedVideoAd rewardedVideoAd;

	/**
	 * Set by the listener on the UI thread, read from the game's thread as well.
	 */
	private volatile boolean adReady = false;

	private boolean rewarded = false;

	private boolean logEnabled = true;

	public RewardedVideoController(GameActivity activity) {
		this.activity = activity;

		rewardedVideoAd = new RewardedVideoAd(this.activity);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				adReady = true;
				log("onRewardedVideoAdLoaded");
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				adReady = false;
				log("onRewardedVideoAdFailedToLoad" + errorCode);
			}

			@Override
			public void onRewarded() {
				rewarded = true;
				log("onRewarded");
			}

			@Override
			public void onRewardedVideoAdClosed() {
				log("onRewardedVideoAdClosed");
				report(rewarded);
			}
		});
	}

	public boolean isAdReady() {
		return adReady;
	}

	public void loadAd() {
		log("loadAd");
		rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000002",
				new AdRequest.Builder().build());
	}

	// Runs on the UI thread.
	public void showAd() {
		if (!adReady) {
			log("showAd fail not ready");
			report(false);
			return;
		}
		adReady = false;
		rewarded = false;
		rewardedVideoAd.show();
	}

	private void report(final boolean value) {
		final ArgCallback<Boolean> callback = rewardCallback;
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				callback.call(value);
			}
		});
	}

	public void resumeAd() {
		rewardedVideoAd.resume(activity);
	}

	public void pauseAd() {
		rewardedVideoAd.pause(activity);
	}

	public void destroyAd() {
		rewardedVideoAd.destroy(activity);
	}

	private void log(String value) {
		if (logEnabled) {
			System.out.println("rewardedVideo:" + value);
		}
	}
}
