// Stand-in for the AdMob SDK's com.google.android.gms.ads.reward.RewardedVideoAdListener: the
// events of a rewarded video, delivered on the main thread.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewarded();

	void onRewardedVideoAdClosed();
}
