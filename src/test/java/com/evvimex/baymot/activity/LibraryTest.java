/*
 * Robolectric tests of the library tab, fed by a local backend that serves the encoded channel
 * list. They cover the first fetch and what it caches and registers, a cached list that is
 * refreshed only on change, bad and missing payloads, retrying when offline, search suggestions,
 * grid taps that open the player, and the landscape layout. Tests wait on preferences, request
 * counts or grid size, since the fetch and the requests that follow it finish in the background.
 */
package com.evvimex.baymot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import backend.BackendServer;

import com.evvimex.baymot.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private static final File SAMPLE = new File("stubs/backend/data");
	/**
	 * The grid as Home.grid lists it: each group header as "# name", then its channel titles in
	 * order.
	 */
	private static final List<String> SAMPLE_GRID = List.of("# Truyền hình", "Kênh Tin Tức",
			"Kênh Phim", "# Thể thao", "Bóng Đá Trực Tiếp", "Thể Thao Tổng Hợp");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A fixed device id makes the registered token predictable, so it can be compared with
		// BackendServer.tokenFor.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-42");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private ac_h startHome(File data) throws Exception {
		server = new BackendServer(data);
		return Home.start(server, new Intent()).get();
	}

	private static String sample() throws Exception {
		return new String(Files.readAllBytes(new File(SAMPLE, "channels.json").toPath()), "UTF-8");
	}

	private String encodedSample() throws Exception {
		// The cache holds the payload as served: the sample text with the base placeholder swapped
		// for this server's address, then encoded.
		return BackendServer.encode(sample().replace(BackendServer.BASE, server.base()));
	}

	private int requests(String path) {
		return Collections.frequency(server.requests(), path);
	}

	@Test
	public void firstFetchBuildsGridRegistersAndCaches() throws Exception {
		ac_h home = startHome(SAMPLE);
		// Both the cached list and the token from registration must be stored before the grid is
		// checked.
		Home.waitFor(() -> !Home.prefs().getString("lib_content", "").isEmpty()
				&& !Home.prefs().getString("lib_token", "").isEmpty());
		assertEquals(SAMPLE_GRID, Home.grid(home));
		assertEquals(encodedSample(), Home.prefs().getString("lib_content", ""));
		assertEquals(server.base() + "/tv.html", PrefsStore.getTvUrl(home));
		assertEquals(server.base() + "/bd.html", Home.prefs().getString("tv_g2_v1_bd", ""));
		assertEquals(BackendServer.tokenFor("device-42"), Home.prefs().getString("lib_token", ""));
		// Each channel thumbnail has been fetched from the server exactly once at the time of the
		// check.
		Home.waitFor(() -> requests("/thumb1.png") == 1 && requests("/thumb2.png") == 1);
		assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void laterStartShowsCacheThenRefreshesOnlyOnChange() throws Exception {
		File data = temp.newFolder();
		File list = new File(data, "channels.json");
		String sample = sample();
		server = new BackendServer(data);
		// The cache holds an older list without the second group; the server has none yet.
		String old = sample.substring(0, sample.indexOf("    {\n      \"id\": \"2\"")).replaceAll(",\\s*$", "]}");
		Home.prefs().edit().putString("lib_content",
				BackendServer.encode(old.replace(BackendServer.BASE, server.base()))).commit();
		ac_h home = Home.start(server, new Intent()).get();
		// The data folder has no channels.json yet, so this fetch gets no list; the cached grid
		// stays and the retry button stays hidden.
		Home.waitFor(() -> requests("/l-channels.json") == 1 && requests("/reg") == 1);
		assertEquals(SAMPLE_GRID.subList(0, 3), Home.grid(home));
		assertEquals(View.GONE, home.findViewById(R.id.button1).getVisibility());

		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// instantiateItem returns the fragment the pager already holds at position 0, so
		// fetchContent runs on the visible library.
		LibraryFragment library = (LibraryFragment) pager.getAdapter().instantiateItem(pager, 0);
		Files.write(list.toPath(), sample.getBytes("UTF-8"));
		library.fetchContent(false);
		Home.waitFor(() -> Home.grid(home).size() == 6);
		assertEquals(SAMPLE_GRID, Home.grid(home));
		assertEquals(encodedSample(), Home.prefs().getString("lib_content", ""));

		// Unchanged: the refresh leaves the search list, rebuilt on a change, alone.
		AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.clearableEditText1);
		ListAdapter before = search.getAdapter();
		library.fetchContent(false);
		// A third registration marks the third fetch as done; the search adapter is the same
		// object because the list did not change.
		Home.waitFor(() -> requests("/reg") == 3);
		assertSame(before, search.getAdapter());

		// A changed list whose last channel lacks a field: the grid and its taps keep the old list.
		Files.write(list.toPath(), sample.replace("\"des\": \"Tin nhanh\", ", "").getBytes("UTF-8"));
		// The served list now lacks one channel's des field; after the fourth fetch, cell 10 (with
		// three columns: header row 0-2, channels 3-4, blank 5, header row 6-8, channels 9-10)
		// still opens the old last channel.
		library.fetchContent(false);
		Home.waitFor(() -> requests("/reg") == 4);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 10, 10);
		assertEquals("Thể Thao Tổng Hợp", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void cacheThatFailsToLoadIsBuiltFromTheSameFetchedList() throws Exception {
		File data = temp.newFolder();
		// Both the served list and the cached copy lack the reg entry; the grid must still reach
		// all six lines and the progress bar must hide.
		String withoutReg = sample().replace("\"reg\": \"@BASE@/reg\",", "");
		Files.write(new File(data, "channels.json").toPath(), withoutReg.getBytes("UTF-8"));
		server = new BackendServer(data);
		Home.prefs().edit().putString("lib_content",
				BackendServer.encode(withoutReg.replace(BackendServer.BASE, server.base()))).commit();
		ac_h home = Home.start(server, new Intent()).get();
		Home.waitFor(() -> Home.grid(home).size() == 6);
		assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void payloadThatDoesNotParseShowsRetryAndCachesNothing() throws Exception {
		File data = temp.newFolder();
		// The served list is truncated JSON.
		Files.write(new File(data, "channels.json").toPath(), "{\"data\": [".getBytes("UTF-8"));
		ac_h home = startHome(data);
		Home.waitFor(() -> home.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
		// A failed parse leaves lib_content empty and shows the retry button in place of the
		// spinner.
		assertEquals("", Home.prefs().getString("lib_content", ""));
		assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void offlineShowsRetryWhichFetchesOnceOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing both the mobile and the Wi-Fi info makes the app see no network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		ac_h home = startHome(SAMPLE);
		assertEquals("Vui lòng kiểm tra kết nối mạng", ShadowToast.getTextOfLatestToast());
		View retry = home.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		// A tap while offline shows the toast again and keeps the retry button.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, retry.getVisibility());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		// Once Wi-Fi reports connected, a tap hides the button and fetches the list, adding no
		// toast.
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		Home.waitFor(() -> Home.grid(home).size() == 6);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void searchSuggestsClearsAndOpensPlayer() throws Exception {
		ac_h home = startHome(SAMPLE);
		Home.waitFor(() -> Home.grid(home).size() == 6);
		AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.clearableEditText1);
		search.requestFocus();
		search.setText("k");
		// One letter is below the filter threshold.
		assertTrue(!search.enoughToFilter());
		// Upper-case KÊ still matches two titles, so matching ignores case; the first suggestion
		// shows title and subtitle joined by " - ".
		search.setText("KÊ");
		ListAdapter suggestions = search.getAdapter();
		Home.waitFor(() -> suggestions.getCount() == 2);
		assertEquals(List.of("Kênh Tin Tức - Thời sự"), Views.texts(suggestions.getView(0, null, null)));
		assertEquals(List.of("Kênh Phim"), Views.texts(suggestions.getView(1, null, null)));

		// The clear icon, at the right edge, empties the box.
		search.layout(0, 0, 400, 60);
		// With the box 400 pixels wide, a touch ending at x 395 falls on the clear icon at the
		// right edge.
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395, 30, 0));
		assertEquals("", search.getText().toString());

		search.setText("phim");
		Home.waitFor(() -> suggestions.getCount() == 1);
		// A ListView carrying the suggestion adapter serves as the parent that the click listener
		// is handed.
		ListView popup = new ListView(home);
		popup.setAdapter(suggestions);
		search.getOnItemClickListener().onItemClick(popup, null, 0, 0);
		// Picking a suggestion clears the box and starts the player with the channel's first
		// server address and type.
		assertEquals("", search.getText().toString());
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(ac_x.class.getName(), player.getComponent().getClassName());
		assertEquals("Kênh Phim", player.getStringExtra("title"));
		assertEquals(server.base() + "/stream2.m3u8", player.getStringExtra("stream"));
		assertEquals("0", player.getStringExtra("first_stream"));
	}

	@Test
	public void gridTapOpensPlayerWithChannelExtras() throws Exception {
		ac_h home = startHome(SAMPLE);
		Home.waitFor(() -> Home.grid(home).size() == 6);
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		// Cells: header and two blanks, two channels and a blank, header and two blanks, ...
		grid.performItemClick(null, 9, 9);
		// Cell 9 is the first channel of the second group, whose first server is a type 2 page
		// address followed by "|" and more.
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(ac_x.class.getName(), player.getComponent().getClassName());
		assertEquals("Bóng Đá Trực Tiếp", player.getStringExtra("title"));
		assertEquals("2", player.getStringExtra("first_stream"));
		assertTrue(player.getStringExtra("stream").startsWith(server.base() + "/page.html|"));
		assertTrue(player.getStringExtra("arr_stream").contains("stream1.m3u8"));
	}

	@Test
	public void landscapeHidesSearchHeader() throws Exception {
		server = new BackendServer(SAMPLE);
		ActivityController<ac_h> controller = Home.start(server, new Intent());
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating to landscape hides the search header, and rotating back to portrait shows it
		// again.
		controller.configurationChange(config);
		View header = controller.get().findViewById(R.id.header_a);
		assertEquals(View.GONE, header.getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertEquals(View.VISIBLE, header.getVisibility());
	}
}
