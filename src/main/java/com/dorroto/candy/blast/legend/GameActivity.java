/*
 * Android activity that hosts the libGDX game view inside a RelativeLayout and acts as the game's
 * PlatformServices. It passes ad, rating, analytics, store and network requests to Android.
 * onCreate reads the rate and buyer flags from the "setting" preferences, fills GameConfig and
 * creates MainGame and the ad controllers. It also registers the banner and native controllers as
 * MainGame update listeners. Lifecycle callbacks pass resume, pause and destroy on to those
 * controllers and to MobclickAgent analytics. Requests that touch views or start activities are
 * posted to the UI thread, since they may be called from other threads.
 */
package com.dorroto.candy.blast.legend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.mivinia.common.GameConfig;
import com.mivinia.common.MainGame;
import com.mivinia.common.PlatformServices;
import com.mivinia.common.Utils;
import com.mivinia.common.callback.ArgCallback;
import com.mivinia.common.callback.Callback;
import com.dorroto.candy.blast.legend.gameplay.SplashScreen;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends AndroidApplication implements
		PlatformServices {
	private RewardedVideoController rewardedVideo;

	private InterstitialAdsController interstitial;

	private BannerAdController banner;

	private NativeAdController nativeAd;

	SharedPreferences settings;

	/**
	 * Mirrors the "isRate" preference. Once true, showRateDialog does nothing.
	 */
	boolean rated = false;

	/**
	 * Loaded from the "isBuyer" preference. While true, no interstitial or network banner is
	 * requested.
	 */
	private boolean buyer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		rated = settings.getBoolean("isRate", false);
		buyer = settings.getBoolean("isBuyer", false);

		// Global settings for the shared game code: a 720 by 1280 size, platform value 1 and test
		// mode off.
		GameConfig.width = 720;
		GameConfig.height = 1280;
		GameConfig.platform = 1;
		GameConfig.testMode = false;
		GameConfig.moreGamesUrl = "market://search?q=pub:sampledev";

		GameConfig.imei = Utils.getDeviceId(this);
		GameConfig.deviceDetails = Utils.getDeviceDetails(this);

		RelativeLayout layout = new RelativeLayout(GameActivity.this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		MainGame game = new MainGame(this);
		View gameView = initializeForView(game);
		// The game view is added first, so the ad views the controllers add later are drawn above
		// it in the RelativeLayout.
		layout.addView(gameView);

		interstitial = new InterstitialAdsController(this);
		rewardedVideo = new RewardedVideoController(this);

		banner = new BannerAdController(this, layout);

		nativeAd = new NativeAdController(this, layout);
		// Both ad surfaces start hidden. The game shows them later through showBanner and
		// showNativeAd.
		nativeAd.hideAdView();

		banner.hideBanner();

		setContentView(layout);

		// This registration is what drives BannerAdController.onValueChanged and its house banner
		// refresh.
		MainGame.instance.addUpdateListener(banner);
		MainGame.instance.addUpdateListener(nativeAd);
	}

	public boolean isBuyer() {
		return buyer;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Screen getStartScreen() {
		return new SplashScreen();
	}

	@Override
	public void loadAds() {
		runOnUiThread(new Runnable() {
			public void run() {
				// An interstitial is requested only when none is loaded and the player is not a
				// buyer. A rewarded video is loaded for buyers too.
				if (interstitial.isAdLoaded() == false) {
					if (buyer == false) {
						interstitial.requestAd();
					}
				}

				if (rewardedVideo.isAdReady() == false) {
					rewardedVideo.loadAd();
				}
			}
		});
	}

	@Override
	public void rateGame() {
		openMarket(getPackageName());
	}

	@Override
	public void showRateDialog() {
		// Checked before posting. After Rate Me is tapped, both the field and the preference are
		// set, so the dialog is not offered again. Cancel only closes it.
		if (rated == false) {
			runOnUiThread(new Runnable() {
				public void run() {
					DialogInterface.OnClickListener rateClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = settings.edit();
							rated = true;
							editor.putBoolean("isRate", true);
							// commit writes the preference synchronously, before the store is
							// opened.
							editor.commit();
							openMarket(getPackageName());
						}
					};

					DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					};

					AlertDialog dialog = new AlertDialog.Builder(
							GameActivity.this)
							.setPositiveButton("Rate Me", rateClickListener)
							.setNeutralButton("Cancel", cancelClickListener)
							.create();

					// If the dialog cannot be shown, the exception is swallowed and no dialog
					// appears.
					try {
						dialog.show();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Launch failures, such as no activity matching the intent, are swallowed so the game
		// keeps running.
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait is requested again on every configuration change.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// All release calls share one try block, so an exception from one skips those after it.
		try {
			super.onDestroy();

			banner.onDestroy();
			nativeAd.destroyAd();
			rewardedVideo.destroyAd();
		} catch (Exception e) {

		}
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();

		// Ad views, analytics sessions and rewarded video are resumed together. Errors are logged
		// through the libGDX app instead of being thrown.
		try {
			banner.onResume();
			nativeAd.resumeAd();
			MobclickAgent.onResume(this);
			rewardedVideo.resumeAd();
		} catch (Exception e) {
			Gdx.app.error("onResume error", e.getMessage());
		}
	}

	@Override
	protected synchronized void onPause() {
		super.onPause();

		try {
			banner.onPause();
			nativeAd.pauseAd();
			MobclickAgent.onPause(this);
			rewardedVideo.pauseAd();
		} catch (Exception e) {
			Gdx.app.error("onPause error", e.getMessage());
		}
	}

	@Override
	public void showInterstitial(final Callback syncCallback) {
		interstitial.showAd(syncCallback);
	}

	@Override
	public boolean isInterstitialLoaded() {
		return interstitial.isAdLoaded();
	}

	@Override
	public void logEvent(final String value) {
		runOnUiThread(new Runnable() {
			public void run() {
				MobclickAgent.onEvent(GameActivity.this, value);
			}
		});
	}

	@Override
	public Map<String, Boolean> getInstalledPackages() {
		PackageManager manager = getPackageManager();
		// Collects the names of non-system packages as map keys, each mapped to true. Packages
		// with FLAG_SYSTEM set are left out.
		List<PackageInfo> packList = manager.getInstalledPackages(0);
		Map<String, Boolean> installed = new HashMap<String, Boolean>();
		for (int i = 0; i < packList.size(); i++) {
			PackageInfo packInfo = packList.get(i);
			if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				installed.put(packInfo.packageName, true);
			}
		}
		return installed;
	}

	@Override
	public boolean isRewardedVideoReady() {
		return rewardedVideo.isAdReady();
	}

	@Override
	public void showBanner() {
		banner.showBanner();
	}

	@Override
	public void hideBanner() {
		banner.hideBanner();
	}

	@Override
	public void showNativeAd() {
		nativeAd.showAdView();
	}

	@Override
	public void hideNativeAd() {
		nativeAd.hideAdView();
	}

	@Override
	public void showRewardedVideo(final ArgCallback<Boolean> rewardCallback) {
		// The callback is stored before the show is posted, so it is in place when showAd runs. A
		// later call replaces it.
		rewardedVideo.rewardCallback = rewardCallback;
		rewardedVideo.activity.runOnUiThread(new Runnable() {
			public void run() {
				rewardedVideo.showAd();
			}
		});
	}

	@Override
	public void openMarket(final String packageName) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Builds a store details URI for the package and limits the intent to the
					// store app package. Any failure, such as that app being absent, is only
					// printed.
					Uri uri = Uri.parse("market://details?id=" + packageName);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.setPackage("com.android.vending");
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void openMoreGames() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Uri uri = Uri.parse(GameConfig.moreGamesUrl);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.setPackage("com.android.vending");
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isNetworkAvailable() {
		// Returns true only when an active network exists and reports itself available. A missing
		// service, no active network or any exception gives false.
		try {
			ConnectivityManager manager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo != null) {
					return networkInfo.isAvailable();
				}
			}
		} catch (Exception e) {
		}

		return false;
	}
}
