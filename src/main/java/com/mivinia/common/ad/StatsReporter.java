/*
 * Each call starts a new ReportThread for the given url.
 */
package com.mivinia.common.ad;

public final class StatsReporter {
    public static void report(String url) {
        new ReportThread(url).start();
    }
}
