// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdView: a view of the ad's size whose
// load reports to the listener on the main thread, later (failing while AdRequest.failLoads).
// It counts the resumes and pauses it is given and remembers being destroyed, for tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	public int resumeCount;

	public int pauseCount;

	public boolean destroyed;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private AdSize adSize = AdSize.BANNER;

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean fail = AdRequest.failLoads;
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (fail) {
					listener.onAdFailedToLoad(3);
				} else {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void resume() {
		resumeCount++;
	}

	public void pause() {
		pauseCount++;
	}

	public void destroy() {
		destroyed = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
