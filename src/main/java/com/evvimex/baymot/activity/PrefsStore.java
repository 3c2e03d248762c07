/*
 * Static accessors for the private LIBNOTIFY preferences file, which LibraryFragment and
 * WebViewFragment also read and write directly by key. Each getter returns its default when the
 * key is absent; for lib_content and tv_g2_v1_tv that default is an empty string, which callers
 * treat as nothing stored.
 */
package com.evvimex.baymot.activity;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {

	public static String getLibContent(Context context) {
		return context.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("lib_content", "");
	}

	public static void saveToken(Context paramActivity, String paramString) {
		// commit writes synchronously and returns whether it succeeded; the result is ignored
		// here.
		paramActivity.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit().putString("lib_token", paramString).commit();
	}
	
	public static String getTvUrl(Context paramActivity)
	  {
	    return paramActivity.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("tv_g2_v1_tv", "");
	  }
	
	public static void setKycNotify(Context context, int i) {
		SharedPreferences.Editor editor = context.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit();
		editor.putInt("lib_kyc_notify", i);
		editor.commit();
	}
	
	public static String getAdsId(Context context)
	  {
	    return context.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("lib_ads_notify", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	  }
	
	public static String getTv365Ads(Context context)
	  {
	    return context.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("tv365_ads", "1");
	  }
	
	
}
