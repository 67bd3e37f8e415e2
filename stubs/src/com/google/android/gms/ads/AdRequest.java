// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdRequest.
// failLoads is the stand-in's own switch for tests: while it is true, every ad load started
// fails (error code 3, no fill); by default ads load.
package com.google.android.gms.ads;

public final class AdRequest {
	public static volatile boolean failLoads = false;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
