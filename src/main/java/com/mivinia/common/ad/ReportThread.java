package com.mivinia.common.ad;

final class ReportThread extends Thread {
    private String adUrl;

    ReportThread(String url) {
        super();
        this.adUrl = url;
    }

    @Override
    public final void run() {
        // There is no catch here, so an exception ends this thread and is not reported back.
        android.support.graphics.drawable.c.a.a(adUrl, "UTF-8");
    }
}
