/*
 * Robolectric tests of the home screen against a local backend server: the start-up notice dialog
 * and the settings it saves, the banner and hourly interstitial ads, leaving on a second back
 * press, the feedback mail, the schedule tab's web pages, and the splash and intro screens. Each
 * test gets its own server on a data folder, and notice tests may swap it for one serving a
 * notice.json written for that test. AsyncTasks run on one shared single-thread executor, so a
 * test can wait for them to finish.
 */
package com.evvimex.baymot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import backend.BackendServer;

import com.evvimex.baymot.R;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Single thread: tasks run in the order they are submitted, which startWithNotice relies on to
	 * wait for the notice work.
	 */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run on this executor's thread in place of Robolectric's default one.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = new BackendServer(new File("stubs/backend/data"));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Starts the home with the notice setting at the given path; returns the notice dialog. */
	private Dialog startWithNotice(String path) throws Exception {
		// The notice address is stored before the home starts, so the home's start-up reads it.
		ac_n.saveNotifyUrl(RuntimeEnvironment.getApplication(), server.base() + path);
		Home.start(server, new Intent());
		// An empty task queued behind any task the start submitted returns only after those have
		// finished; idling the looper then runs their main-thread results, such as showing the
		// dialog.
		tasks.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The same with a notice of the given JSON served from a folder of its own. */
	private Dialog startWithNotice(String json, boolean own) throws Exception {
		// The first server is stopped so the new one, on a temporary folder holding only
		// notice.json, replaces it.
		server.stop();
		File data = temp.newFolder();
		Files.write(new File(data, "notice.json").toPath(), json.getBytes("UTF-8"));
		server = new BackendServer(data);
		return startWithNotice("/notice");
	}

	private static String page(Dialog dialog) {
		// The dialog's WebView content is read from its last loadDataWithBaseURL call.
		return shadowOf((WebView) dialog.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void noticeStoresSettingsAndOkStoresItsNumber() throws Exception {
		Dialog dialog = startWithNotice("/notice");
		assertEquals("<p>Chào mừng bạn đến với Baymot. Chúc bạn xem vui vẻ!</p>", page(dialog));
		// The notice's fields land in preferences under their own keys before any tap.
		assertEquals("UA-000000-1", Home.prefs().getString("lib_ga", ""));
		assertEquals("ca-app-pub-0000000000000000/0000000000", PrefsStore.getAdsId(RuntimeEnvironment.getApplication()));
		assertEquals("100000000", Home.prefs().getString("lib_sa_usid", ""));
		assertEquals("200000000", Home.prefs().getString("lib_sa_appid", ""));
		assertEquals("baymot", RuntimeEnvironment.getApplication().getSharedPreferences("pref_share_tv", 0)
				.getString("pref_key_share_chcg_tv", ""));
		dialog.findViewById(R.id.ok).performClick();
		// OK stores the notice's ntf number, here 2, in place of the default 1 read back
		// otherwise.
		assertEquals(2, Home.prefs().getInt("lib_kyc_notify", 1));
		assertEquals(server.base() + "/notice", ac_n.getNotifyUrl(RuntimeEnvironment.getApplication()));
		// With this notice, OK starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Seen now, and this build is not older than vc: no dialog.
		ShadowDialog.reset();
		assertNull(startWithNotice("/notice"));
	}

	@Test
	public void seenNoticeWithNewerVersionPromptsUpdate() throws Exception {
		String ads = PrefsStore.getAdsId(RuntimeEnvironment.getApplication());
		// With ntf 1 the notice counts as seen, so vc 5, newer than this build, turns the dialog
		// into the update prompt, whose text replaces the content.
		Dialog dialog = startWithNotice("{\"type\": 1, \"ga\": \"g\", \"ads\": \"" + ads
				+ "\", \"tk\": \"tk-7\", \"ntf\": 1, \"vc\": 5, \"content\": \"x\", \"link\": \"\"}", true);
		assertEquals("tk-7", Home.prefs().getString("lib_token", ""));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.content_update), page(dialog));
		Button ok = (Button) dialog.findViewById(R.id.ok);
		assertEquals("Cập nhật", ok.getText().toString());
		ok.performClick();
		// The update button opens this package's store page through a market: link.
		assertEquals("market://details?id=com.evvimex.baymot",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void noticeLinksOpenOnOk() throws Exception {
		// With ntf 3 and a link, OK stores 3 and then opens the link.
		Dialog dialog = startWithNotice("{\"type\": 1, \"ga\": \"g\", \"ads\": \"a\", \"ntf\": 3, \"vc\": 1,"
				+ " \"content\": \"x\", \"link\": \"http://example.org/n\", \"url_ntf\": \"u\"}", true);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(3, Home.prefs().getInt("lib_kyc_notify", 1));
		assertEquals("http://example.org/n",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		ShadowDialog.reset();
		// A type 0 notice shows its content as is; OK opens its link and finishes the home that
		// owns the dialog.
		dialog = startWithNotice("{\"type\": 0, \"content\": \"<b>Dừng</b>\", \"link\": \"http://example.org/z\"}", true);
		assertEquals("<b>Dừng</b>", page(dialog));
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("http://example.org/z",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(dialog.getOwnerActivity().isFinishing());
	}

	@Test
	public void noticeThatIsNotJsonFallsBackAndShowsNothing() throws Exception {
		// The schedule page is HTML, not JSON, so the notice falls back and no dialog appears.
		assertNull(startWithNotice("/tv.html"));
		// The request check shows that the fetch was made, so the missing dialog does not come
		// from a skipped fetch.
		assertTrue(server.requests().contains("/tv.html"));
		// An empty reply gives no line at all.
		assertFalse(ac_n.isValidJson(null));
	}

	@Test
	public void adMobBannerAndHourlyInterstitial() throws Exception {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Storing the next hour, for example 0 when it is now 23, makes the stored hour differ
		// from the current one, so the home shows the interstitial and records the current hour.
		ac_h.saveNotifyHour(RuntimeEnvironment.getApplication(), (hour + 1) % 24);
		ac_h home = Home.start(server, new Intent()).get();
		ViewGroup root = (ViewGroup) home.findViewById(R.id.ll_root);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertTrue(root.getChildAt(0) instanceof AdView);
		assertEquals(hour, RuntimeEnvironment.getApplication().getSharedPreferences("myapp_ads", 0)
				.getInt("lib_kyc_notify_ads", 1));
		assertTrue(home.interstitialAd != null);
		// The second start finds the current hour already stored and builds no interstitial.
		assertNull(Home.start(server, new Intent()).get().interstitialAd);
	}

	@Test
	public void startAppBannerAndInterstitial() throws Exception {
		// tv365_ads set to 0 picks the StartApp banner instead of the AdMob one.
		Home.prefs().edit().putString("tv365_ads", "0").commit();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		ac_h.saveNotifyHour(RuntimeEnvironment.getApplication(), (hour + 1) % 24);
		ac_h home = Home.start(server, new Intent()).get();
		ViewGroup root = (ViewGroup) home.findViewById(R.id.ll_root);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertTrue(root.getChildAt(0) instanceof Banner);
		// The hour is checked only after the main looper has run for two more seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(hour, RuntimeEnvironment.getApplication().getSharedPreferences("myapp_ads", 0)
				.getInt("lib_kyc_notify_ads", 1));
	}

	@Test
	public void backTwiceExits() {
		ac_h home = Home.start(server, new Intent()).get();
		// The first back press only shows the toast; the second finishes the home.
		home.onBackPressed();
		assertEquals("Nhấn lần nữa để thoát ứng dụng.", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void feedbackGoesToGmailOrTheLastGmailLikeSender() {
		ac_h home = Home.start(server, new Intent()).get();
		// By default the feedback mail goes to Gmail's compose activity, with the app name and
		// version, the device model and the release in the subject.
		shadowOf(home).clickMenuItem(R.id.about);
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(
				"Baymot 1.0: [" + Build.MODEL + ": " + Build.VERSION.RELEASE + "] "));

		// Without Gmail's compose: the last Gmail-like plain-text sender, else a plain send.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, an activity can only start if a matching resolve entry exists,
		// so Gmail's compose is no longer reachable; three plain-text senders are registered, and
		// the last Gmail-like one, org.x/GmailSend, is expected to be picked.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(send,
				List.of(sender("org.notes", "Share"), sender("com.mail.gm", "First"), sender("org.x", "GmailSend")));
		// The explicit intent for the chosen sender must resolve too, or starting it would fail
		// under checkActivities.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(send).setClassName("org.x", "GmailSend"),
				sender("org.x", "GmailSend"));
		shadowOf(home).clickMenuItem(R.id.about);
		mail = shadowOf(home).getNextStartedActivity();
		assertEquals("org.x/GmailSend", mail.getComponent().flattenToString());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With both Gmail-like senders gone, the mail falls back to a plain ACTION_SEND with no
		// component.
		shadowOf(home.getPackageManager()).removeResolveInfosForIntent(send, "org.x");
		shadowOf(home.getPackageManager()).removeResolveInfosForIntent(send, "com.mail.gm");
		shadowOf(home).clickMenuItem(R.id.about);
		mail = shadowOf(home).getNextStartedActivity();
		assertNull(mail.getComponent());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
	}

	private static ResolveInfo sender(String pkg, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void scheduleTabLoadsStoredPagesAndShowsErrors() {
		ac_h home = Home.start(server, new Intent()).get();
		WebView web = (WebView) home.findViewById(R.id.webView1);
		// Before the channel list has stored the schedule address, the tab shows a built-in page
		// asking the user to update the schedule.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("để cập nhật lịch chiếu"));

		// The first fetch stores the schedule addresses; until then the radio buttons have nothing
		// to load.
		Home.waitFor(() -> !PrefsStore.getTvUrl(home).isEmpty());
		home.findViewById(R.id.radio1).performClick();
		assertEquals(server.base() + "/bd.html", shadowOf(web).getLastLoadedUrl());
		home.findViewById(R.id.radio0).performClick();
		assertEquals(server.base() + "/tv.html", shadowOf(web).getLastLoadedUrl());
		// The progress bar shows while a page loads and hides on onPageFinished.
		assertEquals(View.VISIBLE, home.findViewById(R.id.progressBar1).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, server.base() + "/tv.html");
		assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());
		// An error such as -2 (ERROR_HOST_LOOKUP) shows the error text and hides the WebView.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "lỗi", server.base() + "/tv.html");
		assertEquals(View.VISIBLE, home.findViewById(R.id.textView2).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void splashLeftEarlyOpensNothingAndIntroShowsItsLayout() {
		// Pausing the splash before its delay runs out keeps it from opening the home.
		ac_s splash = Robolectric.buildActivity(ac_s.class).setup().pause().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(splash).getNextStartedActivity());

		ac_say intro = Robolectric.buildActivity(ac_say.class).setup().get();
		// The intro screen's layout holds just the welcome line.
		assertEquals(List.of("Chào mừng bạn đến với Baymot."),
				Views.texts(intro.findViewById(android.R.id.content)));
	}
}
