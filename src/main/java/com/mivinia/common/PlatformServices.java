/*
 * What the game needs from its host: start screen, ads, rating, store links, installed packages,
 * network state and buyer status, all reached through MainGame.
 */
package com.mivinia.common;

import com.badlogic.gdx.Screen;
import com.mivinia.common.callback.ArgCallback;
import com.mivinia.common.callback.Callback;

import java.util.Map;

public interface PlatformServices {
    Screen getStartScreen();

    void loadAds();

    void rateGame();

    void showRateDialog();

    void showInterstitial(Callback callback);

    boolean isInterstitialLoaded();

    void logEvent(String event);

    /**
     * Keys are package names; AdManager only tests containsKey, so the values are not read there.
     */
    Map<String, Boolean> getInstalledPackages();

    boolean isRewardedVideoReady();

    void showBanner();

    void hideBanner();

    void showNativeAd();

    void hideNativeAd();

    void showRewardedVideo(ArgCallback<Boolean> callback);

    void openMarket(String packageName);

    void openMoreGames();

    boolean isNetworkAvailable();

    boolean isBuyer();
}
