/*
 * Static shop hooks: hide the banner on opening, log "openShop" once opened, show the banner on
 * closing.
 */
package com.mivinia.common;

public class Platform {
    public static Platform handler = new Platform();

    public void onShopOpening() {
        MainGame.instance.hideBanner();
    }

    public void onShopOpened() {
        MainGame.instance.logEvent("openShop");
    }

    public void onShopClosed() {
        MainGame.instance.showBanner();
    }
}
