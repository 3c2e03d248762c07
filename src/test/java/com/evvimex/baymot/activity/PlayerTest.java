/*
 * Robolectric tests of the player, opened with the same title, first-server and server-list extras
 * the library sends. They cover which address each server type plays, moving on from failing
 * servers, the banner close button and the server picker, the control overlay with its gestures
 * and battery line, and the buffering labels. Playback requests go to the local backend, so tests
 * check its request log and wait on the loading view.
 */
package com.evvimex.baymot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import backend.BackendServer;

import com.evvimex.baymot.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = new BackendServer(new File("stubs/backend/data"));
		// A fixed device id shows up as the did parameter in the addresses played.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "dev-9");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Opens the player as the library does, on servers written as in channels.json. */
	private ac_x play(String arr) throws Exception {
		// The @BASE@ placeholder is swapped for this server's address before the extras are built.
		JSONArray servers = new JSONArray(arr.replace(BackendServer.BASE, server.base()));
		Intent intent = new Intent().putExtra("title", "Kênh")
				.putExtra("stream", servers.getJSONObject(0).getString("s"))
				.putExtra("first_stream", servers.getJSONObject(0).getString("t"))
				.putExtra("arr_stream", servers.toString());
		return Robolectric.buildActivity(ac_x.class, intent).setup().get();
	}

	private static int visibility(ac_x player, int id) {
		return player.findViewById(id).getVisibility();
	}

	private static String text(ac_x player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static void waitLoaded(ac_x player) {
		// Loading counts as done once the loading panel is hidden, whether playback started or
		// failed.
		Home.waitFor(() -> visibility(player, R.id.ll_loading) == View.GONE);
	}

	private boolean asked(String target) {
		return server.requests().contains(target);
	}

	@Test
	public void channelFromGridPlaysFirstServer() {
		ac_h home = Home.start(server, new Intent()).get();
		Home.waitFor(() -> Home.grid(home).size() == 6);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 10, 10);
		// Cell 10 is the last channel of the grid, Thể Thao Tổng Hợp.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ac_x player = Robolectric.buildActivity(ac_x.class, intent).setup().get();
		assertEquals("Thể Thao Tổng Hợp", text(player, R.id.TextView02));
		waitLoaded(player);
		// The player starts on the first server: its request is made and the error text stays
		// hidden.
		assertEquals("Server 1", text(player, R.id.server));
		assertTrue(asked("/stream2.m3u8"));
		assertEquals(View.GONE, visibility(player, R.id.TextView01));
	}

	@Test
	public void streamTypesDecideTheAddressPlayed() throws Exception {
		waitLoaded(play("[{\"s\": \"@BASE@/stream2.m3u8\", \"t\": \"0\"}]"));
		// Type 0 adds token and did query parameters; with no token stored, a built-in token is
		// sent.
		assertTrue(asked("/stream2.m3u8?token=c333VydmVyX3RpbWU9MTQwMjYxNzIyNCZoYXNoX3ZhbHVlPTg0ZTQ3YzVlNmY0ZDhiMTkzODIyMTY3M2ZkYTFmZjIyJnZhbGlkX21pbnV0ZXM9MTQ0MA&did=dev-9"));
		PrefsStore.saveToken(RuntimeEnvironment.getApplication(), "tok-1");
		waitLoaded(play("[{\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"0\"}]"));
		// A stored token replaces it in the next request.
		assertTrue(asked("/stream1.m3u8?token=tok-1&did=dev-9"));

		// Type 2: the page's last match of the Base64 regex is played.
		String regex = android.util.Base64.encodeToString("http://[^\"]+\\.m3u8".getBytes("UTF-8"), 2);
		// A type 2 entry is the page address, "|" and the regex Base64-encoded with flag 2
		// (NO_WRAP); the page is fetched and its last match is played, so stream3 is requested and
		// missing is not.
		ac_x page = play("[{\"s\": \"@BASE@/page.html|" + regex + "\", \"t\": \"2\"}]");
		waitLoaded(page);
		assertTrue(asked("/page.html") && asked("/stream3.m3u8") && !asked("/missing.m3u8"));
		assertEquals(View.GONE, visibility(page, R.id.TextView01));

		ac_x bad = play("[{\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"hls\"}]");
		// An unknown type shows the error text at once and hides the loading panel.
		assertEquals(View.VISIBLE, visibility(bad, R.id.TextView01));
		assertEquals(View.GONE, visibility(bad, R.id.ll_loading));
	}

	@Test
	public void failingServerMovesToNextUntilTheLast() throws Exception {
		ac_x player = play("[{\"s\": \"@BASE@/missing.m3u8\", \"t\": \"1\"}, {\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"1\"}]");
		// Server 1 fails, so the player moves on to server 2, updates the label and plays it
		// without an error.
		Home.waitFor(() -> asked("/stream1.m3u8"));
		waitLoaded(player);
		assertEquals("Server 2", text(player, R.id.server));
		assertEquals(View.GONE, visibility(player, R.id.TextView01));

		// When the last server fails too, the error shows, the label stays on the last server and
		// loading ends; the second address uses a port nothing listens on.
		ac_x dead = play("[{\"s\": \"@BASE@/missing.m3u8\", \"t\": \"1\"}, {\"s\": \"http://127.0.0.1:1/x.m3u8\", \"t\": \"1\"}]");
		Home.waitFor(() -> visibility(dead, R.id.TextView01) == View.VISIBLE);
		assertEquals("Server 2", text(dead, R.id.server));
		assertEquals(View.GONE, visibility(dead, R.id.ll_loading));
	}

	@Test
	public void bannerClosesAndServerPickerShowsItAgain() throws Exception {
		ac_x player = play("[{\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"1\"}, {\"s\": \"@BASE@/stream2.m3u8\", \"t\": \"1\"}, {\"s\": \"@BASE@/stream3.m3u8\", \"t\": \"1\"}]");
		waitLoaded(player);
		ViewGroup surface = (ViewGroup) player.findViewById(R.id.layout_surface);
		// The banner's close button is the last child added to the surface.
		View close = surface.getChildAt(surface.getChildCount() - 1);
		assertTrue(close instanceof ImageButton);
		View ad = ((ViewGroup) player.findViewById(R.id.ll_ads)).getChildAt(0);
		// Closing hides both the button and the ad with INVISIBLE, so they keep their space.
		close.performClick();
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, ad.getVisibility());

		player.findViewById(R.id.server).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, picker.getListView().getCount());
		assertEquals("Server: 3", picker.getListView().getItemAtPosition(2));
		// The picker lists "Server: N" entries; picking the third relabels the player, requests
		// stream3 and, once loaded, shows the banner and its close button again.
		shadowOf(picker).clickOnItem(2);
		assertEquals("Server 3", text(player, R.id.server));
		Home.waitFor(() -> asked("/stream3.m3u8"));
		waitLoaded(player);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());

		// An entry without a type ends the list the picker offers.
		player = play("[{\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"1\"}, {\"s\": \"@BASE@/stream2.m3u8\"}, {\"s\": \"@BASE@/stream3.m3u8\", \"t\": \"1\"}]");
		// The second entry has no t, so the list stops after the first and the picker offers only
		// one server.
		player.findViewById(R.id.server).performClick();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void controlsOverlayAndGestures() throws Exception {
		ac_x player = play("[{\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"1\"}]");
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		Home.waitFor(video::isPlaying);
		player.findViewById(R.id.play).performClick();
		// The play button toggles pause.
		assertFalse(video.isPlaying());
		// Buffering news while the user has paused leaves the pause alone.
		MediaPlayer mp = new MediaPlayer();
		// A buffering update while the user has paused does not start the player passed in.
		player.onBufferingUpdate(mp, 50);
		assertFalse(mp.isPlaying());
		player.findViewById(R.id.play).performClick();
		assertTrue(video.isPlaying());

		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		// The battery broadcast, at level 80, is delivered once the looper idles and feeds the
		// timer line.
		shadowOf(Looper.getMainLooper()).idle();
		View surface = player.findViewById(R.id.layout_surface);
		// After four seconds the info overlay has hidden itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, visibility(player, R.id.ll_info));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
		// A tap on the surface shows the overlay with the time and the battery, as HH:MM - 80%.
		assertEquals(View.VISIBLE, visibility(player, R.id.ll_info));
		assertTrue(text(player, R.id.timer).matches("\\d\\d:\\d\\d - 80%"));
		// The overlay hides between 2.9 and 3.1 seconds after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.VISIBLE, visibility(player, R.id.ll_info));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, visibility(player, R.id.ll_info));

		// Dragging up: the right half raises the volume, the left half the brightness (clamped).
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// An upward drag of 20 pixels at x 300 raises the volume from 5 to 6.
		drag(surface, 300, 400, 380);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Âm lượng: 6", text(player, R.id.operation_volume_brightness));
		// A 300-pixel upward drag at x 50 drives the brightness to its cap of 1.0, shown as 100%.
		drag(surface, 50, 400, 100);
		assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals("Độ sáng: 100%", text(player, R.id.operation_volume_brightness));

		player.findViewById(R.id.back).performClick();
		// The back button finishes the player.
		assertTrue(player.isFinishing());
	}

	/**
	 * One drag gesture: down at fromY, a single move to toY 20 ms later, then up.
	 */
	private static void drag(View surface, float x, float fromY, float toY) {
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, toY, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void bufferingAndInfoLabels() throws Exception {
		ac_x player = play("[{\"s\": \"@BASE@/stream1.m3u8\", \"t\": \"1\"}]");
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		Home.waitFor(video::isPlaying);
		MediaPlayer mp = new MediaPlayer();
		mp.start();
		// While the video plays, a buffering update shows "Đang tải" with the percent and pauses
		// the player passed in.
		player.onBufferingUpdate(mp, 15);
		assertEquals("Đang tải: 15%", text(player, R.id.textView2));
		assertFalse(mp.isPlaying());
		video.pause();
		// With the video paused, the label shows the bare percent and the player passed in is
		// started.
		player.onBufferingUpdate(mp, 16);
		assertEquals("16%", text(player, R.id.textView2));
		assertTrue(mp.isPlaying());

		// Buffering start shows the label; buffering end makes it INVISIBLE.
		player.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, visibility(player, R.id.textView2));
		player.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.INVISIBLE, visibility(player, R.id.textView2));
	}
}
