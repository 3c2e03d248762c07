package com.evvimex.baymot.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		// Only Wi-Fi (type 1) and mobile (type 0) count; any other connected network gives false.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
		NetworkInfo wifiInfo = manager.getNetworkInfo(1);
		NetworkInfo mobileInfo = manager.getNetworkInfo(0);
		return (wifiInfo != null) && wifiInfo.isConnected() ? true : (mobileInfo != null) && (mobileInfo.isConnected());
	}
}
