/*
 * Fetches one prebuilt URL on a separate thread and ignores the response, so reporting never
 * blocks the caller.
 */
package com.mivinia.common.ad;

import com.mivinia.common.Utils;

final class ReportThread extends Thread {
    private String adUrl;

    ReportThread(String url) {
        super();
        this.adUrl = url;
    }

    @Override
    public final void run() {
        Utils.httpGet(adUrl, "UTF-8");
    }
}
