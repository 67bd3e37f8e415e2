/*
 * Manages a banner slot at the bottom of the parent layout. The slot shows a Google Mobile Ads
 * banner, or a house banner image when that banner fails to load. The constructor builds both
 * views, adds the ad container to the parent and starts a load unless the player is a buyer. The
 * AdListener callbacks then set adFailed and attach or detach the house view. showBanner and
 * hideBanner change visibility on the UI thread. onValueChanged adds up the values MainGame passes
 * to its update listeners and retries the house banner every 20 units while the network ad is
 * failing.
 */
package com.dorroto.candy.blast.legend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cooyostudio.common.ui.MaskImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivinia.common.MainGame;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.ad.AdType;
import com.mivinia.common.input.FloatCallback;

public final class BannerAdController implements FloatCallback {

	private GameActivity activity;

	View bannerView;

	RelativeLayout parentLayout;

	private MaskImageView imageView;

	private AdView adView;

	private RelativeLayout adContainer;

	/**
	 * Starts true, so a house banner can be tried before any network result arrives. The
	 * AdListener callbacks update it.
	 */
	private boolean adFailed = true;

	/**
	 * Sum of values passed to onValueChanged, reset to 0 each time it reaches 20.
	 */
	private float refreshTimer = 0;

	/**
	 * Package id of the house ad last picked by showHouseBanner. The click handler ignores clicks
	 * while it is null or empty.
	 */
	private String houseAdId = "";

	/**
	 * Only ever set to true, after a house bitmap is attached. From then on showBanner no longer
	 * starts house loads itself.
	 */
	private boolean houseShown = false;

	private boolean logEnabled = true;

	public BannerAdController(GameActivity activity, RelativeLayout parentLayout) {
		this.activity = activity;
		this.parentLayout = parentLayout;

		// Inflated without a parent. showHouseBanner attaches it to parentLayout only when it has
		// a bitmap to show.
		bannerView = LayoutInflater.from(activity).inflate(R.layout.cooyo_banner1, null);
		imageView = (MaskImageView) bannerView.findViewById(R.id.cooyo_adImageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log("clickAd:" + houseAdId);
				// Clicks before any house ad was picked do nothing. Otherwise the click is tracked
				// and the store page for that package opens.
				if (houseAdId != null && houseAdId.length() > 0) {
					AdManager.trackClick(houseAdId, AdType.bannerAd, "NoAdPos");
					BannerAdController.this.activity.openMarket(houseAdId);
				}
			}
		});

		adView = new AdView(this.activity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

		adContainer = new RelativeLayout(this.activity);
		adContainer.addView(adView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Buyers never request a network ad, so adFailed stays true for them. showHouseBanner and
		// onValueChanged also return early for buyers.
		if (!this.activity.isBuyer()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Same placement rules as the house banner in showHouseBanner, so both fill the same
		// bottom-centred slot.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.setMargins(0, 0, 0, 0);
		this.parentLayout.addView(adContainer, params);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// On failure the house banner takes the slot, and adFailed lets onValueChanged
				// keep refreshing it.
				adFailed = true;
				log("onAdFailedToLoad" + errorCode);
				showHouseBanner();
			}

			@Override
			public void onAdLoaded() {
				adFailed = false;
				log("onAdLoaded");

				// Once a network ad is loaded, the house banner is hidden and detached. This is
				// posted to the UI thread because it changes the view tree.
				BannerAdController.this.activity.runOnUiThread(new Runnable() {
					public void run() {
						bannerView.setVisibility(View.GONE);
						parentLayout.removeView(bannerView);
					}
				});
			}

		});
	}

	public void showHouseBanner() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				log("start loadHouseBanner");
				// Detaching first means addView below never receives a view that already has a
				// parent, and each call replaces the previous house image.
				parentLayout.removeView(bannerView);

				// Copies the container's visibility, so a hidden slot stays hidden when the house
				// banner is re-added.
				bannerView.setVisibility(adContainer.getVisibility());
				if (BannerAdController.this.activity.isBuyer()) {
					return;
				}
				if (!MainGame.instance.isOnline())
					return;
				if (AdManager.houseAdPackages == null
						|| AdManager.houseAdPackages.length == 0)
					return;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.setMargins(0, 0, 0, 0);

				// AdManager picks the package and gives the path of its banner image. If decoding
				// returns null, the house view stays detached even though houseAdId already holds
				// the new pick.
				houseAdId = AdManager.pickHouseAd(activity, true);
				String imagePath = AdManager.getAdImagePath(houseAdId,
						AdType.bannerAd);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				if (bitmap == null) {
					log("loadHouseBanner~" + houseAdId + " fail bitmap is null");
					return;
				}
				imageView.setImageBitmap(bitmap);
				// The old bitmap is recycled only after the ImageView has switched to the new one,
				// so the view never holds a recycled bitmap.
				if (houseBitmap != null && !houseBitmap.isRecycled()) {
					houseBitmap.recycle();
				}
				houseBitmap = bitmap;

				parentLayout.addView(bannerView, params);
				houseShown = true;

				log("loadHouseBanner~" + houseAdId + " okay");
			}
		});
	}

	public void showBanner() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Acts only when the slot is not already visible, so repeated calls do not start
				// repeated house loads.
				if (adContainer != null
						&& adContainer.getVisibility() != View.VISIBLE) {
					adContainer.setVisibility(View.VISIBLE);

					bannerView.setVisibility(View.VISIBLE);
					// A house banner is requested only while the network ad has failed and no
					// house banner has been shown yet.
					if (adFailed && !houseShown) {
						showHouseBanner();
					}
				}
			}
		});
	}

	public void hideBanner() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (adContainer != null
						&& adContainer.getVisibility() != View.GONE) {
					adContainer.setVisibility(View.GONE);
					bannerView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * These pass the activity lifecycle to the AdView. GameActivity calls them from its own
	 * onResume, onPause and onDestroy.
	 */
	public void onResume() {
		adView.resume();
	}

	public void onPause() {
		adView.pause();
	}

	public void onDestroy() {
		adView.destroy();
	}

	private void log(String value) {
		if (logEnabled) {
			System.out.println("bannerAd:" + value);
		}
	}

	// Periodically retries the house banner while the AdMob banner is failing
	@Override
	public void onValueChanged(float value) {
		// Example: with 0.5 passed on each call, the 40th call brings refreshTimer to exactly 20,
		// resets it and runs the checks below.
		refreshTimer += value;
		if (refreshTimer >= 20) {
			refreshTimer = 0;

			// The house banner is refreshed only when all checks pass: online, not a buyer,
			// network ad still failing, and bannerView visible. Once one check fails the later
			// ones are skipped, so only the first failure is logged.
			boolean enable = true;
			if (!MainGame.instance.isOnline()) {
				enable = false;
				log("refreshhouseBannerAd Fail network is not available");
			}
			if (enable) {
				if (this.activity.isBuyer() == true) {
					enable = false;
					log("refreshhouseBannerAd Fail is buyer");
				}
			}
			if (enable) {
				if (!adFailed) {
					enable = false;
					log("refreshhouseBannerAd Fail AdView admob not fail");
				}
			}
			if (enable) {
				if (bannerView == null || bannerView.getVisibility() != View.VISIBLE) {
					enable = false;
					log("refreshhouseBannerAd Fail AdView is not visible");
				}
			}

			if (enable) {
				showHouseBanner();
			}
		}
	}

	/**
	 * Bitmap currently shown by the house banner, kept so it can be recycled when the next one
	 * replaces it.
	 */
	private Bitmap houseBitmap;
}
