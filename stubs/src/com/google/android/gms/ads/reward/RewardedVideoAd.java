// Stand-in for the AdMob SDK's com.google.android.gms.ads.reward.RewardedVideoAd: a load reports
// to the listener on the main thread, later (failing while AdRequest.failLoads); a loaded video
// that is shown is watched to the end (onRewarded, then onRewardedVideoAdClosed) unless a test
// clears watchToEnd, the stand-in's own switch, which closes it early with no reward. It counts
// the resumes and pauses it is given and remembers being destroyed, for tests.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
	public static volatile boolean watchToEnd = true;

	public int resumeCount;

	public int pauseCount;

	public boolean destroyed;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private RewardedVideoAdListener listener;

	private boolean loaded;

	public RewardedVideoAd(Context context) {
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		final boolean fail = AdRequest.failLoads;
		handler.post(new Runnable() {
			public void run() {
				loaded = !fail;
				if (fail) {
					listener.onRewardedVideoAdFailedToLoad(3);
				} else {
					listener.onRewardedVideoAdLoaded();
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		final boolean toEnd = watchToEnd;
		handler.post(new Runnable() {
			public void run() {
				if (toEnd) {
					listener.onRewarded();
				}
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	public void resume(Context context) {
		resumeCount++;
	}

	public void pause(Context context) {
		pauseCount++;
	}

	public void destroy(Context context) {
		destroyed = true;
	}
}
