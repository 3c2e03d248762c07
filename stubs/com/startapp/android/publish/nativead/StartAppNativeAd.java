package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

/**
 * Stand-in for StartApp's native ad: each loadAd reports received on the main thread.
 */
public class StartAppNativeAd extends Ad {

	public StartAppNativeAd(Context context) {
	}

	public void loadAd(final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveAd(StartAppNativeAd.this);
			}
		});
	}
}
