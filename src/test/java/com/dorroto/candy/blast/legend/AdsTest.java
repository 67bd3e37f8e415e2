/*
 * Drives GameActivity on the simulated phone of Device and checks how it ties banners,
 * interstitials, rewarded videos, Umeng events and lifecycle calls to the game. Tests flip static
 * switches on AdRequest, RewardedVideoAd and MobclickAgent, and point AdConfig.adBaseUrl at a
 * local HttpServer. reset puts all of these back after each test so nothing carries into the next
 * one. serveHouseBanner holds the house creative's response on the release latch, so a test
 * chooses when it arrives. waitForHouseCreative then polls AdManager until that creative is ready,
 * and get reads private members by reflection.
 */
package com.dorroto.candy.blast.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mivinia.common.MainGame;
import com.mivinia.common.ad.AdConfig;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.ad.AdType;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import phone.Device;

/** Banner, interstitial, rewarded video, analytics and lifecycle, as GameActivity joins them to the game. */
public class AdsTest extends Device {
	/**
	 * Package whose banner creative the local server serves, requested at the path "/" + HOUSE +
	 * "_bannerAd.png".
	 */
	private static final String HOUSE = "com.sukame.penguin.adventure";

	private HttpServer server;

	/**
	 * Holds back the house creative's response until counted down; one count frees every waiting
	 * request.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@After
	public void reset() {
		// Frees any request still parked in the handler before the server stops, so stop(0) does
		// not wait on it.
		release.countDown();
		if (server != null) {
			server.stop(0);
		}
		// These statics outlive a test, so each one is set back to the value the other tests
		// expect.
		AdConfig.adBaseUrl = "";
		AdRequest.failLoads = false;
		RewardedVideoAd.watchToEnd = true;
		MobclickAgent.events.clear();
		MobclickAgent.resumeCount = 0;
		MobclickAgent.pauseCount = 0;
	}

	/** Serves HOUSE's banner creative, once released; every other creative is missing. */
	private void serveHouseBanner() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing creative decodes to null, as on a phone
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 320x50 PNG, encoded once and served for each house banner request.
		ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_ARGB), "png", png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean house = exchange.getRequestURI().getPath().equals("/" + HOUSE + "_bannerAd.png");
			try {
				if (house) {
					// The timeout's result is ignored, so after 20 s the creative is served even
					// if never released.
					release.await(20, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// An interrupted wait answers 404, as for any other creative.
				house = false;
			}
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(house ? 200 : 404, house ? png.size() : -1);
			if (house) {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
		AdConfig.adBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static void waitForHouseCreative() throws InterruptedException {
		// Polls every 20 ms, at most 500 times (about 10 s), then asserts so that a timeout fails
		// here.
		for (int i = 0; i < 500 && !AdManager.isAdReady(HOUSE, AdType.bannerAd); i++) {
			Thread.sleep(20);
		}
		assertTrue(AdManager.isAdReady(HOUSE, AdType.bannerAd));
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, String name) throws Exception {
		// getDeclaredField looks only in the owner's own class, not in its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@Test
	public void bannerShowsOnRequestAndFallsBackToTheHouseBannerEvery20Seconds() throws Exception {
		AdRequest.failLoads = true;
		serveHouseBanner();
		start();
		BannerAdController banner = get(activity, "banner");
		View adContainer = get(banner, "adContainer");
		assertEquals(View.VISIBLE, adContainer.getVisibility()); // the splash asked for it
		assertNull(banner.bannerView.getParent()); // AdMob failed, but no creative is ready yet

		banner.onValueChanged(20); // 20 s with no creative: still none
		assertNull(banner.bannerView.getParent());
		release.countDown();
		waitForHouseCreative();
		// After the creative is ready the test expects 19 s to leave the banner out and 1 s more
		// to add it to parentLayout, so the house fallback comes on the 20-second tick, not when
		// the creative arrives.
		banner.onValueChanged(19);
		assertNull(banner.bannerView.getParent());
		banner.onValueChanged(1);
		assertSame(banner.parentLayout, banner.bannerView.getParent());
		assertEquals(HOUSE, get(banner, "houseAdId"));

		// Hiding and showing switch both the container and the banner view.
		MainGame.instance.hideBanner();
		assertEquals(View.GONE, adContainer.getVisibility());
		assertEquals(View.GONE, banner.bannerView.getVisibility());
		MainGame.instance.showBanner();
		assertEquals(View.VISIBLE, adContainer.getVisibility());
		assertEquals(View.VISIBLE, banner.bannerView.getVisibility());
	}

	@Test
	public void aBuyerGetsNoBannerAndNoInterstitialRequest() throws Exception {
		// Written before start so the activity reads the buyer flag when it launches.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
				.putBoolean("isBuyer", true).commit();
		serveHouseBanner();
		// Released at once, so the house creative is ready and its absence below comes from the
		// buyer flag alone.
		release.countDown();
		start();
		waitForHouseCreative();
		BannerAdController banner = get(activity, "banner");
		banner.onValueChanged(20);
		assertNull(banner.bannerView.getParent());
		assertTrue((Boolean) get(banner, "adFailed")); // AdMob never answered: never asked

		MainGame.instance.preloadAds();
		frame();
		assertFalse(MainGame.instance.isAdLoaded());
		assertTrue(MainGame.instance.isAdReady()); // the rewarded video still loads
	}

	@Test
	public void loadedAdsCallBackWhenClosedOrWatchedAndAtOnceWhenNotReady() {
		start();
		assertFalse(MainGame.instance.isAdLoaded());
		MainGame.instance.preloadAds();
		frame();
		assertTrue(MainGame.instance.isAdLoaded());
		assertTrue(MainGame.instance.isAdReady());

		List<Object> results = new ArrayList<Object>();
		MainGame.instance.showPlatformFullAd("game", () -> results.add("closed"));
		assertTrue(results.isEmpty()); // runs when the ad closes
		frame();
		assertEquals(Arrays.asList("closed"), results);
		// The one loaded interstitial was just used, so this callback runs straight away.
		activity.showInterstitial(() -> results.add("none loaded"));
		assertEquals(Arrays.asList("closed", "none loaded"), results);

		results.clear();
		MainGame.instance.showRewardAd("shop", results::add); // watched
		frame();
		MainGame.instance.showRewardAd("shop", results::add); // none ready
		frame();
		MainGame.instance.preloadAds();
		frame();
		RewardedVideoAd.watchToEnd = false;
		MainGame.instance.showRewardAd("shop", results::add); // closed early
		frame();
		// The reward callback gets true only for a video watched to the end, and false both when
		// none is ready and when it is closed early.
		assertEquals(Arrays.asList(true, false, false), results);
	}

	@Test
	public void eventsReachUmengAndLifecycleReachesTheAdViews() throws Exception {
		start();
		MainGame.instance.logEvent("pauseGame");
		assertTrue(MobclickAgent.events.contains("pauseGame"));

		AdView bannerView = get(get(activity, "banner"), "adView");
		NativeAdController nativeAd = get(activity, "nativeAd");
		RewardedVideoController rewarded = get(activity, "rewardedVideo");
		controller.pause();
		assertEquals(1, MobclickAgent.pauseCount);
		assertEquals(1, bannerView.pauseCount);
		assertEquals(1, nativeAd.adView.pauseCount);
		assertEquals(1, rewarded.rewardedVideoAd.pauseCount);
		// start has already resumed the activity once, so resume counts are taken relative to this
		// value.
		int resumes = MobclickAgent.resumeCount;
		controller.resume();
		assertEquals(resumes + 1, MobclickAgent.resumeCount);
		assertEquals(resumes + 1, bannerView.resumeCount);
		assertEquals(resumes + 1, nativeAd.adView.resumeCount);
		assertEquals(resumes + 1, rewarded.rewardedVideoAd.resumeCount);
		// Android needs pause, stop and destroy in this order, and destroy must reach every ad
		// view.
		controller.pause().stop().destroy();
		assertTrue(bannerView.destroyed && nativeAd.adView.destroyed && rewarded.rewardedVideoAd.destroyed);
	}
}
