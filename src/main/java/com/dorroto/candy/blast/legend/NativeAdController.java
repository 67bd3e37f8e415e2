package com.dorroto.candy.blast.legend;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivinia.common.input.FloatCallback;

/**
 * Shows an AdMob native ad at the top of parentLayout. While it is failing and shown, it is
 * requested again every 20 accumulated by onValueChanged.
 */
public final class NativeAdController implements FloatCallback {

	private GameActivity activity;

	RelativeLayout parentLayout;

	AdView adView;

	private RelativeLayout adContainer;

	private boolean adFailed = false;

	private float refreshTimer = 0;

	private boolean logEnabled = true;

	public NativeAdController(GameActivity activity, RelativeLayout parentLayout) {
		this.activity = activity;
		this.parentLayout = parentLayout;

		adView = new AdView(this.activity);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
		adView.setAdSize(new AdSize(320, 80));
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adFailed = true;
				log("onAdFailedToLoad" + errorCode);
			}

			@Override
			public void onAdLoaded() {
				adFailed = false;
				log("onAdLoaded");
			}
		});

		adContainer = new RelativeLayout(this.activity);
		adContainer.addView(adView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Anchored at the top and centred.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.parentLayout.addView(adContainer, params);

		// Buyers never send an AdMob request, as with the banner.
		if (!this.activity.isBuyer()) {
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	public void showAdView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideAdView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adContainer.setVisibility(View.GONE);
			}
		});
	}

	public void resumeAd() {
		adView.resume();
	}

	public void pauseAd() {
		adView.pause();
	}

	public void destroyAd() {
		adView.destroy();
	}

	private void log(String value) {
		if (logEnabled) {
			System.out.println("nativeAd:" + value);
		}
	}

	// value is accumulated on each update; every 20 a failed ad that is shown is requested again.
	@Override
	public void onValueChanged(float value) {
		refreshTimer += value;
		if (refreshTimer >= 20) {
			refreshTimer = 0;
			if (adFailed && adContainer.getVisibility() == View.VISIBLE) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						log("reload");
						adView.loadAd(new AdRequest.Builder().build());
					}
				});
			}
		}
	}
}
