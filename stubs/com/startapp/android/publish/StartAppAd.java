package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for StartApp's interstitial: showAd shows nothing and reports displayed on the main
 * thread; the lifecycle calls do nothing.
 */
public class StartAppAd extends Ad {

	public StartAppAd(Context context) {
	}

	public void showAd(final AdDisplayListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.adDisplayed(StartAppAd.this);
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
