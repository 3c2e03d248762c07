/*
 * Runs the app end to end under Robolectric against a local backend serving the sample data. It
 * points the notice address at that server, launches the splash screen with a launcher intent and
 * follows the activity the splash starts into home. It then waits for a stored registration token
 * and an open dialog before printing the tabs, library, token and notice.
 */
package com.evvimex.baymot.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import backend.BackendServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the backend stand-in on the sample data, points the app at it, starts the app as
 * Android's launcher does and prints its home and library: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** Held here: the logging framework keeps loggers only weakly, and with them their level. */
	private static final java.util.logging.Logger HTTP_LOG = java.util.logging.Logger.getLogger("org.apache.http");

	@Test
	public void start() throws Exception {
		// Lowered before any request so HTTP client logging does not mix into the printed report.
		HTTP_LOG.setLevel(java.util.logging.Level.WARNING);
		BackendServer server = new BackendServer(new File("stubs/backend/data"));
		Application app = RuntimeEnvironment.getApplication();
		ac_n.saveNotifyUrl(app, server.base() + "/notice");
		// A fixed ANDROID_ID, set before the splash starts, so every run sees the same device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e7a1d4e36");
		ac_s splash = Robolectric.buildActivity(ac_s.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Advances the main looper's clock by 900 ms so that work the splash posted within that
		// delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		Intent next = shadowOf(splash).getNextStartedActivity();
		ac_h home = Home.start(server, next).get();
		// Both conditions are needed because the token printed below and the dialog read for the
		// notice must already exist.
		Home.waitFor(() -> !Home.prefs().getString("lib_token", "").isEmpty() && ShadowDialog.getLatestDialog() != null);
		System.out.println("\nSplash opened " + next.getComponent().getShortClassName());
		System.out.println("Home tabs: " + Views.texts(home.findViewById(com.evvimex.baymot.R.id.tabs)));
		System.out.println("Library:");
		for (String cell : Home.grid(home)) {
			// A cell starting with "# " prints as a heading without the marker, so "# News" prints
			// as "News". Other cells are indented four spaces.
			System.out.println(cell.startsWith("# ") ? cell.substring(2) : "    " + cell);
		}
		System.out.println("Registration token: " + Home.prefs().getString("lib_token", ""));
		WebView notice = (WebView) ShadowDialog.getLatestDialog().findViewById(com.evvimex.baymot.R.id.webView1);
		System.out.println("Notice: " + shadowOf(notice).getLastLoadDataWithBaseURL().data);
		// Closing the socket ends the server's accept loop.
		server.stop();
	}
}
