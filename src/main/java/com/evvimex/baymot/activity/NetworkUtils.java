/*
 * Reports whether a Wi-Fi or mobile network is connected; the fragments check it before fetching
 * or opening a stream.
 */
package com.evvimex.baymot.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		// Only Wi-Fi and mobile count; any other connected network gives false.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is checked first. A null NetworkInfo, as on a device without that radio, counts as
		// not connected.
		return (wifiInfo != null) && wifiInfo.isConnected() ? true : (mobileInfo != null) && (mobileInfo.isConnected());
	}
}
