/*
 * Keeps one MainGame as a static instance and passes ad, rating, store, analytics and network
 * calls on to the PlatformServices given at construction. create sets the start screen and then
 * starts the house-ad fetch. render feeds each registered listener the frame delta after the
 * screen draws. The "game" preferences are opened lazily and shared through getPreferences.
 */
package com.mivinia.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.ad.AdManager;
import com.mivinia.common.callback.ArgCallback;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.input.FloatCallback;

import java.util.Map;

public class MainGame extends Game {
    /**
     * Set in the constructor; AdManager and Platform read it, so the game must be constructed
     * before their methods run.
     */
    public static MainGame instance;
    private PlatformServices platform;
    private Preferences preferences;
    /**
     * Never removed here; listeners run in the order added, and one added twice runs twice per
     * frame.
     */
    private Array<FloatCallback> updateListeners = new Array<FloatCallback>();

    public MainGame(PlatformServices platform) {
        instance = this;
        this.platform = platform;
    }

    @Override
    public void create() {
        setScreen(platform.getStartScreen());
        // Returns at once when adBaseUrl is empty; otherwise the fetch runs on its own thread, so
        // the first screen does not wait for it.
        AdManager.start();
    }

    /**
     * Each update listener gets the frame's delta seconds after the screen has rendered.
     */
    @Override
    public void render() {
        super.render();
        float delta = Gdx.graphics.getDeltaTime();
        // Size is read on each pass, so a listener added during a callback is also called in this
        // frame.
        for (int i = 0; i < updateListeners.size; i++) {
            updateListeners.get(i).onValueChanged(delta);
        }
    }

    public void addUpdateListener(FloatCallback listener) {
        updateListeners.add(listener);
    }

    public Preferences getPreferences() {
        if (preferences == null) {
            // Opened on first use, after the backend has set Gdx.app; later calls reuse the same
            // object.
            preferences = Gdx.app.getPreferences("game");
        }
        return preferences;
    }

    public void showBanner() {
        platform.showBanner();
    }

    public void hideBanner() {
        platform.hideBanner();
    }

    public void showAds() {
        platform.showBanner();
        platform.showNativeAd();
    }

    /**
     * Leaves the banner as it is; hideBanner is the separate call for that.
     */
    public void hideAds() {
        platform.hideNativeAd();
    }

    public void preloadAds() {
        platform.loadAds();
    }

    public void showInterstitialAd() {
        // With nothing loaded this does nothing, and no callback is involved.
        if (platform.isInterstitialLoaded()) {
            platform.showInterstitial(null);
        }
    }

    public boolean isAdLoaded() {
        return platform.isInterstitialLoaded();
    }

    // Whether a rewarded video is ready.
    public boolean isAdReady() {
        return platform.isRewardedVideoReady();
    }

    public void showRewardAd(String placement, ArgCallback callback) {
        platform.showRewardedVideo(callback);
    }

    public void logEvent(String event) {
        platform.logEvent(event);
    }

    public boolean isBuyer() {
        return platform.isBuyer();
    }

    public void rateApp() {
        platform.rateGame();
    }

    public void moreGames() {
        platform.openMoreGames();
    }

    public void openStorePage(String packageName) {
        platform.openMarket(packageName);
    }

    public Map<String, Boolean> getInstalledApps() {
        return platform.getInstalledPackages();
    }

    public boolean isOnline() {
        return platform.isNetworkAvailable();
    }

    // Offers the rate dialog.
    public void onScreenShown() {
        platform.showRateDialog();
    }

    public boolean usePlatformFullAd() {
        return platform.isInterstitialLoaded();
    }

    /**
     * Shows the interstitial and runs cb when it closes, or at once when none shows.
     */
    public void showPlatformFullAd(String page, Callback cb) {
        if (platform.isInterstitialLoaded()) {
            platform.showInterstitial(cb);
        } else if (cb != null) {
            // With cb null and no ad loaded, nothing happens.
            cb.onDone();
        }
    }

    // Whether a house full-screen ad is ready to be shown.
    public boolean canShowFullAd() {
        // Passes count false, so checking does not add to any show count.
        return AdManager.pickAd(getAdList(), false) != null;
    }

    // Takes the native ad down before the house full-screen ad covers the screen.
    public void prepareFullAd() {
        platform.hideNativeAd();
    }

    public String[] getAdList() {
        // Returns AdManager's own array, so changes to it change that list.
        return AdManager.adPackages;
    }
}
