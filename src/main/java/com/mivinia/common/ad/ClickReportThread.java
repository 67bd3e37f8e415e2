/*
 * Sends one ad-click report on its own thread so the HTTP request does not block the caller; the
 * ad name, type and position fixed at construction become query parameters next to the platform
 * and device id.
 */
package com.mivinia.common.ad;

import com.badlogic.gdx.Gdx;
import com.mivinia.common.GameConfig;
import com.mivinia.common.Utils;

final class ClickReportThread extends Thread {
    private String adName;
    private String adType;
    private String adPosition;

    ClickReportThread(String name, String type, String pos) {
        super();
        adName = name;
        adType = type;
        adPosition = pos;
    }

    @Override
    public final void run() {
        try {
            String url = AdConfig.adStatsUrl + "adclick.jsp?plat=" + GameConfig.platform + "&imei=" + GameConfig.imei + "&ad=" + adName + "&adType=" + adType + "&pos=" + adPosition;
            Utils.httpGet(url, "UTF-8");
        } catch (Exception e) {
            Gdx.app.log("", e.getMessage());
        }
    }
}
