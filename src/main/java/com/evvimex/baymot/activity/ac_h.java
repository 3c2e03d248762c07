/*
 * Runs the home screen of the app. Because the class extends ac_n, that parent's onCreate runs
 * first and starts the background config fetch. It then starts the StartApp SDK with IDs stored in
 * the "LIBNOTIFY" prefs, checks for the Vitamio libraries, requests a counter URL, and builds a
 * two-tab pager. PrefsStore.getTv365Ads decides whether the banner and the interstitial come from
 * AdMob or StartApp. The interstitial is limited by an hour value kept in the "myapp_ads" prefs.
 * Leaving the app takes two back presses, and the menu opens a mail composer with a subject built
 * from build and device details.
 */
package com.evvimex.baymot.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.evvimex.baymot.R;

import io.vov.vitamio.LibsChecker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

import unnamed.HttpRequester;
import unnamed.ResponseHandler;

public class ac_h extends ac_n {

	/**
	 * Sets both the tab labels and the page count; getItem must have a case for every index in
	 * this array.
	 */
	private final String[] tabTitles = {"TỔNG HỢP", "LỊCH CHIẾU"};
	private AdView adView;
    private Banner banner;
	InterstitialAd interstitialAd;
	/**
	 * Built at field initialisation with this activity as context; onResume, onPause and
	 * onBackPressed forward to it.
	 */
	StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Loaded only on the StartApp branch; its failure callback hides the ad container.
	 */
	private StartAppNativeAd nativeAd = new StartAppNativeAd(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ac_n.onCreate starts its config task here, before the layout below is set.
		super.onCreate(savedInstanceState);
		// The two IDs come from LIBNOTIFY keys lib_sa_usid and lib_sa_appid, which ac_n writes
		// only when a config of non-zero type carries sa_use or sa_app. Until then the literal
		// defaults are used, so newly stored IDs take effect on the next onCreate.
		StartAppSDK.init(this,
				getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("lib_sa_usid", "YOUR_STARTAPP_DEVELOPER_ID"),
				getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("lib_sa_appid", "YOUR_STARTAPP_APP_ID")
				, true);
		setContentView(R.layout.ac_hm);
		// finish() only schedules the close, so the rest of onCreate still runs.
		if (!getPackageName().equals("com.evvimex.baymot")) {
			finish();
		}
		// On a failed check onCreate returns here, with no pager and no ads; adView stays null,
		// which onDestroy allows for.
		if (!LibsChecker.checkVitamioLibs(this)) return;

		try {
			// The response is not used, since both callbacks only delegate to super, and any
			// exception thrown while issuing the request is printed and skipped.
			HttpRequester.get("http://whos.amung.us/swidget/YOUR_WIDGET_ID", new ResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		BaymotApplication.initConfig();

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// Converts 4 dp to pixels for the current screen density and truncates; for example,
		// density 2.0 gives 8 px and density 1.5 gives 6 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// PagerSlidingTabStrip reads its titles from the pager's adapter, so the adapter must be
		// set before this call.
		tabs.setViewPager(pager);

        try {
            // The value "1" selects an AdMob banner with the unit ID from PrefsStore.getAdsId, and
            // any other value selects a StartApp banner. An exception here, such as a null
            // preference, leaves the screen without a banner.
            if(PrefsStore.getTv365Ads(getApplicationContext()).equals("1")){
                adView = new AdView(this);
                adView.setAdUnitId(PrefsStore.getAdsId(getApplicationContext()));
                adView.setAdSize(AdSize.SMART_BANNER);
                ((LinearLayout) findViewById(R.id.ll_root)).addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
                // On this branch the container becomes visible only once a banner has actually
                // loaded.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
                    }
                });

            }else{
                // The StartApp branch shows the container straight away and hides it again only if
                // the native ad fails to load.
                banner = new Banner(this);
                findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) findViewById(R.id.ll_root)).addView(banner, params);
                nativeAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad arg0) {
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad arg0) {
                        findViewById(R.id.ll_root).setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception ignore) {
        }

        try {
            // At most one interstitial per hour of the day.
            final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Shows an interstitial only when the current hour (0–23) differs from the stored one,
            // whose default is 1. For example, after a show at 14 the value 14 is stored, so a
            // launch at 14:50 skips and one at 15:05 shows; a launch at 14:10 on the next day also
            // skips.
            if (hour != getApplicationContext().getSharedPreferences("myapp_ads", Context.MODE_PRIVATE).getInt("lib_kyc_notify_ads", 1)) {
                if (PrefsStore.getTv365Ads(getApplicationContext()).equals("1")) {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(PrefsStore.getAdsId(getApplicationContext()));
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The hour is saved only after a successful load, so a failed load
                            // lets the next launch try again.
                            saveNotifyHour(getApplicationContext(), hour);
                            interstitialAd.show();
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                } else {
                    // Waits 2000 ms on the main thread before showing the StartApp ad; here the
                    // hour is saved only when adDisplayed fires.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAppAd.showAd(new AdDisplayListener() {
                                @Override
                                public void adHidden(Ad arg0) {
                                }

                                @Override
                                public void adDisplayed(Ad arg0) {
                                    saveNotifyHour(getApplicationContext(), hour);
                                }

                                @Override
                                public void adClicked(Ad arg0) {
                                }
                            });
                        }
                    }, 2000);
                }
            }
        } catch (Exception ignore) {
        }
	}

    /**
     * Static so that the ad callbacks can call it with the application context; commit() writes
     * synchronously.
     */
    public static void saveNotifyHour(Context context, int hour){
        SharedPreferences.Editor editor = context.getSharedPreferences("myapp_ads", Context.MODE_PRIVATE).edit();
        editor.putInt("lib_kyc_notify_ads", hour);
        editor.commit();
    }

    /**
     * Set by the first back press and cleared only in onResume, with no timeout.
     */
    private boolean exitPending = false;

    @Override
    protected void onResume() {
        super.onResume();
        exitPending = false;
        startAppAd.onResume();
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            // Notifies the StartApp ad before the default back handling finishes the activity.
            startAppAd.onBackPressed();
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(ac_h.this, "Nhấn lần nữa để thoát ứng dụng.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        try {
            // adView is created only on the AdMob branch of onCreate, so it may be null here.
            if (adView != null) {
                adView.removeAllViews();
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Viewpager's adapter which provides tab title and proper instance of single
	 * fragment to be displayed for this tab.
	 */
	public final class TabPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * FragmentStatePagerAdapter destroys off-screen fragments and saves their state, calling
		 * getItem again when a page comes back.
		 */
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment instance instead of reusing a cached one.
			final Fragment f;
			switch (position) {
			case 0:
				f = LibraryFragment.newInstance();
				break;
			case 1:
				f = WebViewFragment.newInstance();
				break;
			default:
				// With getCount fixed at 2, the pager asks only for positions 0 and 1.
				f = null;
			}

			return f;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			Intent sendIntent = new Intent();
			// Targets the Gmail compose activity by explicit class; if it is absent, startActivity
			// throws and the catch block below searches for another handler.
			sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			try {
				// Builds the subject as the app name, version name, then "[model: release]" and
				// the current date and time. If the version lookup fails, no subject is added but
				// the mail intent still goes out.
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)
						+ " "
						+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
						+ ": [" + (Build.MODEL) + ": " + Build.VERSION.RELEASE + "] "
						+ DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			try {
				startActivity(sendIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(it, 0);
				// Pick the last Gmail-like activity that handles plain text sends.
				ResolveInfo lastInfo = null;
				// A match is a package name ending in ".gm" or an activity name containing "gmail"
				// in any case. The loop overwrites lastInfo on each match, so the last match in
				// the list is used.
				for (ResolveInfo info : resInfo) {
					if (!info.activityInfo.packageName.endsWith(".gm") && !info.activityInfo.name.toLowerCase().contains("gmail")) {
						continue;
					}
					lastInfo = info;
				}

				// With no match, the ACTION_SEND intent is started without a target class, subject
				// or recipient, so the system resolves the handler.
				if (lastInfo != null) {
					it.setClassName(lastInfo.activityInfo.packageName, lastInfo.activityInfo.name);
					try {
						it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)
								+ " "
								+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
								+ ": [" + (Build.MODEL) + ": " + Build.VERSION.RELEASE + "] "
								+ DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					it.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
				}
				startActivity(it);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Both id 44 and other ids go to ac_n.onCreateDialog, which builds the config dialog for
		// id 44.
		case 44:
			return super.onCreateDialog(id);
		default:
			return super.onCreateDialog(id);
		}
	}

}
