// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdSize: an ad's size in dp.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;

	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
