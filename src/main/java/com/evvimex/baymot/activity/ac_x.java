/*
 * Plays a video stream picked from a list of servers passed in the launching intent, using the
 * Vitamio VideoView, with swipe gestures for volume and brightness and one banner ad. onCreate
 * reads the title, the first URL and its type, and a JSON array of servers whose entries hold an
 * "s" URL and a "t" type. loadStream turns streamUrl and a type into a player path, fetching a web
 * page on a worker thread for type 2. Each playback error moves serverIndex to the next entry of
 * the same JSON array and loads it, until the last one, when an error label is shown. streamUrl,
 * serverIndex and userPaused are shared by the server dialog, the error handler, the buffering
 * callback and loadStream.
 */
package com.evvimex.baymot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.evvimex.baymot.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 
 * {@link ac_x} Is an player using Vitamio library
 * 
 * 
 */
public class ac_x extends Activity implements OnBufferingUpdateListener, OnErrorListener, OnInfoListener,
	OnPreparedListener {

    private VideoView videoView;
    private GestureDetector gestureDetector;
    private TextView timerView;
    private TextView infoView;
    private LinearLayout loadingLayout;

    private AudioManager audioManager;
    private int maxVolume;

    /**
     * Current URL; loadStream rewrites it in place, so callers must set it again from the server
     * list before each loadStream call, as the dialog and onError do.
     */
    private String streamUrl;
    /**
     * Raw "arr_stream" JSON; onError parses it again on every error instead of using servers.
     */
    private String streamsJson = "";
    /**
     * savedBrightness and savedVolume hold -1 when no swipe is in progress; the first scroll event
     * stores the starting level, and resetHideTimer sets them back to -1 so the next swipe starts
     * from the current level.
     */
    private float savedBrightness = -1;
    private int savedVolume = -1;
    /**
     * Zero-based index into the JSON server array; the server button shows it one-based, as
     * "Server 1" for index 0.
     */
    private int serverIndex = 0;
    /**
     * Set only by the play button; while true, onBufferingUpdate does not restart playback.
     */
    private boolean userPaused;

    /**
     * Dialog labels, one per entry in servers.
     */
    private CharSequence[] serverNames;
    private ArrayList<ServerInfo> servers;

    /**
     * Last "level" extra from the battery broadcast, 0 if the extra is absent.
     */
    private int batteryLevel;

    private BatteryReceiver batteryReceiver;

    private StartAppNativeAd nativeAd = new StartAppNativeAd(this);
    private AdView adView;
    /**
     * True only when PrefsStore.getTv365Ads returns "1"; it picks AdView over the StartApp Banner,
     * and the server dialog uses it to pick which view to show again.
     */
    private boolean showAds = false;
    private Banner banner;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ay_vc);
	((TextView) findViewById(R.id.TextView02)).setText(getIntent().getStringExtra("title"));
	// Toggles playback and records the choice in userPaused, so the buffering callback does not
	// undo a manual pause.
	findViewById(R.id.play).setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (videoView.isPlaying()) {
		    videoView.pause();
		    userPaused = true;
		} else {
		    videoView.start();
		    userPaused = false;
		}
		// The hide timer is only queued if the video is playing after the toggle, so pausing keeps
		// the overlay on screen.
		resetHideTimer();
	    }
	});

	// Keep the screen on
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	timerView = (TextView) findViewById(R.id.timer);
	infoView = (TextView) findViewById(R.id.operation_volume_brightness);
	loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
	audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
	maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	videoView = (VideoView) findViewById(R.id.surface_view);
	videoView.setKeepScreenOn(true);
	// All four callbacks are attached before loadStream sets any path, so preparation, errors and
	// buffering for the first stream all reach this activity.
	videoView.setOnPreparedListener(this);
	videoView.setOnErrorListener(this);
	videoView.setOnBufferingUpdateListener(this);
	videoView.setOnInfoListener(this);

	findViewById(R.id.back).setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	gestureDetector = new GestureDetector(this, new GestureListener());

	// Get the current level of battery
	batteryReceiver = new BatteryReceiver();
	// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level soon
	// after registering; onDestroy unregisters it.
	registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	// Every touch refreshes the clock and battery text and shows ll_info. If the gesture detector
	// does not consume the event, ACTION_UP restarts the hide timer. Returning true keeps the view
	// receiving the rest of each gesture.
	findViewById(R.id.layout_surface).setOnTouchListener(new OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (timerView != null) {
		    timerView.setText(formatClock() + " - " + batteryLevel + "%");
		}
		findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
		if (!gestureDetector.onTouchEvent(event)) {
		    switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_UP:
			resetHideTimer();
			break;
		    default:
			break;
		    }
		}
		return true;
	    }
	});

	// Ads: an AdMob or a StartApp banner, each with a close button

	if (PrefsStore.getTv365Ads(getApplicationContext()).equals("1")) {
	    showAds = true;
	}

	// Final because the anonymous listeners capture it; each branch assigns it exactly once.
	final ImageButton closeButton;
	if (showAds) {
	    adView = new AdView(this);
	    adView.setAdUnitId(PrefsStore.getAdsId(getApplicationContext()));
	    adView.setAdSize(AdSize.SMART_BANNER);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    ((RelativeLayout) findViewById(R.id.ll_ads)).addView(adView, params);

	    closeButton = new ImageButton(getApplicationContext());
	    closeButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    closeButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    closeButton.setVisibility(View.INVISIBLE);
		    adView.setVisibility(View.INVISIBLE);
		}
	    });

	    closeButton.setBackgroundColor(Color.TRANSPARENT);
	    closeButton.setPadding(20, 0, 0, 7);
	    closeButton.setImageResource(R.drawable.bcc);

	    // The close button is added only after an ad loads, placed above ll_ads inside
	    // layout_surface; the getParent check stops a second add when the ad loads again.
	    adView.setAdListener(new AdListener() {

		@Override
		public void onAdLoaded() {
		    super.onAdLoaded();
		    RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		    btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    btnParams.addRule(RelativeLayout.ABOVE, R.id.ll_ads);

		    try {
			if (closeButton.getParent() == null) {
			    ((RelativeLayout) findViewById(R.id.layout_surface)).addView(closeButton, btnParams);
			}
		    } catch (Exception e) {
			((RelativeLayout) findViewById(R.id.layout_surface)).addView(closeButton, btnParams);
		    }
		}
	    });

	    adView.loadAd(new AdRequest.Builder().build());
	} else {
	    banner = new Banner(this);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    ((RelativeLayout) findViewById(R.id.ll_ads)).addView(banner, params);

	    closeButton = new ImageButton(getApplicationContext());
	    closeButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    closeButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    closeButton.setVisibility(View.INVISIBLE);
		    banner.setVisibility(View.INVISIBLE);
		}
	    });

	    closeButton.setBackgroundColor(Color.TRANSPARENT);
	    closeButton.setPadding(20, 0, 0, 7);
	    closeButton.setImageResource(R.drawable.bcc);
	    // In this branch the close button appears when the native ad loads, not when the banner
	    // loads; on failure it is never added.
	    nativeAd.loadAd(new AdEventListener() {

		@Override
		public void onReceiveAd(Ad arg0) {
		    // Tạo tham số cho button
		    RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		    btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    btnParams.addRule(RelativeLayout.ABOVE, R.id.ll_ads);

		    try {
			if (closeButton.getParent() == null) {
			    ((RelativeLayout) findViewById(R.id.layout_surface)).addView(closeButton, btnParams);
			}
		    } catch (Exception e) {
			((RelativeLayout) findViewById(R.id.layout_surface)).addView(closeButton, btnParams);
		    }
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0) {
		}

	    });
	}

	// Picking a server pauses playback, clears userPaused so buffering can start the new stream,
	// updates the label, shows the loading view and reloads streamUrl from servers before
	// loadStream. It then shows again the ad and close button that the close button may have
	// hidden.
	findViewById(R.id.server).setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		AlertDialog dialog = new AlertDialog.Builder(ac_x.this).setSingleChoiceItems(serverNames, serverIndex, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			videoView.pause();
			userPaused = false;
			serverIndex = which;
			((Button) findViewById(R.id.server)).setText("Server " + (serverIndex + 1));
			findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
			findViewById(R.id.TextView01).setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			ServerInfo item = servers.get(which);
			streamUrl = item.getUrl();
			loadStream(item.getType());
			dialog.dismiss();

			try {
			    closeButton.setVisibility(View.VISIBLE);
			    if (showAds) {
				adView.setVisibility(View.VISIBLE);
			    } else {
				banner.setVisibility(View.VISIBLE);
			    }
			} catch (Exception e) {
			}
		    }
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	    }
	});

	videoView.setVideoLayout(2, 0);
	videoView.pause();

	// Switch to default server
	serverIndex = 0;
	loadingLayout.setVisibility(View.VISIBLE);
	findViewById(R.id.TextView01).setVisibility(View.GONE);

	Intent intent = getIntent();
	String firstSource = intent.getStringExtra("first_stream");
	streamUrl = intent.getStringExtra("stream");
	streamsJson = intent.getStringExtra("arr_stream");

	// loadStream runs before the JSON is parsed, so servers and serverNames are still null at this
	// point.
	loadStream(firstSource);
	try {
	    JSONArray jsonArray = new JSONArray(streamsJson);
	    serverNames = new CharSequence[jsonArray.length()];
	    servers = new ArrayList<ServerInfo>(jsonArray.length());

	    // Parse server list
	    for (int i = 0; i < jsonArray.length(); i++) {
		JSONObject jsonObject = jsonArray.getJSONObject(i);
		serverNames[i] = "Server: " + (i + 1);
		servers.add(new ServerInfo(jsonObject.getString("s"), "Server " + (i + 1), jsonObject.getString("t")));
	    }
	} catch (JSONException e) {
	    // On a bad entry, serverNames is trimmed to the servers parsed so far. Example: with three
	    // entries where the third lacks "t", serverNames[2] is already set when getString throws,
	    // servers has 2 items, and the copy cuts serverNames to 2. If the array itself fails to
	    // parse, both stay null.
	    e.printStackTrace();
	    if (servers != null)
		serverNames = Arrays.copyOf(serverNames, servers.size());
	}
    }

    /**
     * Picks how to open streamUrl from streamType, a decimal string. 0 appends a token from the
     * LIBNOTIFY preferences and the device ANDROID_ID as query parameters, 2 scrapes a page, and 1
     * or any other number plays the URL as it is. A null or non-numeric type, or any other
     * exception thrown here, hides the loading view and shows TextView01.
     */
    public void loadStream(String streamType) {
	try {
	    switch (Integer.parseInt(streamType)) {
	    case 0: // Protected
		// Appends to streamUrl itself, so a second call on the same value would append the
		// parameters again.
		streamUrl += "?token=" + getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("lib_token", "c333VydmVyX3RpbWU9MTQwMjYxNzIyNCZoYXNoX3ZhbHVlPTg0ZTQ3YzVlNmY0ZDhiMTkzODIyMTY3M2ZkYTFmZjIyJnZhbGlkX21pbnV0ZXM9MTQ0MA") + "&did=" + Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);
		videoView.setVideoPath(streamUrl);
		break;
	    case 1:
		videoView.setVideoPath(streamUrl);
		break;
	    case 2: // Url is an webpage
		try {
		    // Expects "pageUrl|base64Regex": for "P|R", streamUrl becomes P and R is
		    // Base64-decoded as UTF-8 into the pattern. Without a '|', split[1] throws and the
		    // outer catch shows the error label.
		    String[] split = streamUrl.split("\\|");
		    streamUrl = split[0];
		    final String regex = new String(Base64.decode(split[1], Base64.DEFAULT), "UTF-8");
		    // The page fetch runs off the main thread, and each setVideoPath is posted back with
		    // runOnUiThread.
		    Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
			    try {
				// Visit webpage and find stream using regex
				Document doc = Jsoup.connect(streamUrl).timeout(10000).get();
				Pattern p = Pattern.compile(regex);
				Matcher matcher = p.matcher(doc.toString());

				// Each match overwrites streamUrl, so the last match in the page wins; with no
				// match, the page URL itself is given to the player.
				while (matcher.find()) {
				    streamUrl = matcher.group();
				}

				// Update UI
				runOnUiThread(new Runnable() {

				    @Override
				    public void run() {
					videoView.setVideoPath(streamUrl);
				    }
				});
			    } catch (final IOException e) {
				// On a network failure the page URL is played unchanged.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

				    @Override
				    public void run() {
					videoView.setVideoPath(streamUrl);
				    }
				});
			    }
			}
		    });

		    t.start();
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		    videoView.setVideoPath(streamUrl);
		}
		break;
	    default:
		videoView.setVideoPath(streamUrl);
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    loadingLayout.setVisibility(View.GONE);
	    findViewById(R.id.TextView01).setVisibility(View.VISIBLE);
	}
    }

    @Override
    protected void onPause() {
	// Pauses playback when the activity leaves the foreground; onResume calls videoView.resume to
	// match.
	super.onPause();
	if (videoView.isShown() && videoView != null) {
	    videoView.pause();
	}
    }

    @Override
    protected void onDestroy() {
	// Releases what onCreate acquired: the AdMob view, the player, and the battery receiver.
	super.onDestroy();

	if (adView != null) {
	    adView.removeAllViews();
	    adView.destroy();
	}
	if (videoView != null) {
	    videoView.stopPlayback();
	}
	if (batteryReceiver != null)
	    unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (videoView.isShown() && videoView != null) {
	    videoView.resume();
	}
    }

    /**
     * Any message hides the volume/brightness text and ll_info. Only what=0 is ever sent, so
     * removeMessages(0) cancels a pending hide. The Handler is created on the main thread, so it
     * runs there.
     */
    private Handler hideHandler = new Handler() {
	public final void handleMessage(Message msg) {
	    infoView.setVisibility(View.GONE);
	    findViewById(R.id.ll_info).setVisibility(View.GONE);
	}
    };

    /**
     * Ends a swipe or tap: clears the saved levels, cancels any pending hide and queues a new one
     * in 3000 ms only while playing.
     */
    private void resetHideTimer() {
	savedVolume = -1;
	savedBrightness = -1;

	hideHandler.removeMessages(0);
	if (videoView.isPlaying()) {
	    hideHandler.sendEmptyMessageDelayed(0, 3000);
	}
    }

    /**
     * percent is the upward drag as a fraction of screen height since the swipe began. Example:
     * maxVolume 15, start 5, drag up 0.2 gives 0.2*15*2=6, so target 11. Half the screen height
     * covers the full range. The result is clamped to 0..maxVolume, and flags 0 shows no system
     * volume UI.
     */
    private void adjustVolume(float percent) {
	if (savedVolume == -1) {
	    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

	    if (savedVolume < 0)
		savedVolume = 0;
	    infoView.setVisibility(View.VISIBLE);
	}

	int target = (int) (percent * maxVolume * 2) + savedVolume;
	if (target > maxVolume)
	    target = maxVolume;
	else if (target < 0)
	    target = 0;
	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
	String prefix = "Âm lượng: ";
	infoView.setText(prefix + target);
    }

    /**
     * Same scheme as adjustVolume, on the window's screenBrightness in 0..1. Example: start 0.5,
     * drag up 0.3 gives 0.8, shown as "80%"; the result is clamped to 0.01..1.
     */
    private void adjustBrightness(float percent) {
	if (savedBrightness < 0) {
	    savedBrightness = getWindow().getAttributes().screenBrightness;
	    // A negative value means the window follows the system brightness, and the <= test also
	    // catches 0, so both start from 0.5; the next check only affects values between 0 and
	    // 0.01.
	    if (savedBrightness <= 0)
		savedBrightness = 0.5f;
	    if (savedBrightness < 0.01f)
		savedBrightness = 0.01f;
	    infoView.setVisibility(View.VISIBLE);
	}

	WindowManager.LayoutParams params = getWindow().getAttributes();
	params.screenBrightness = savedBrightness + percent;

	if (params.screenBrightness > 1) {
	    params.screenBrightness = 1;
	} else if (params.screenBrightness < 0.01f) {
	    params.screenBrightness = 0.01f;
	}

	getWindow().setAttributes(params);
	percent = params.screenBrightness;
	String prefix = "Độ sáng: ";
	infoView.setText(prefix + (int) (100 * percent) + "%");
    }

    private final class GestureListener extends SimpleOnGestureListener {
	/**
	 * The swipe side comes from e1's X compared with half the display width; percent = (startY -
	 * currentRawY) / windowHeight, positive for upward drags. Example: height 1000, start 800, now
	 * 600 gives 0.2. A swipe starting exactly at the center changes nothing.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    float percent;
	    final float startX = e1.getX();
	    final float startY = e1.getY();
	    final int currentRawY = (int) e2.getRawY();

	    Display disp = getWindowManager().getDefaultDisplay();
	    int windowWidth = disp.getWidth();
	    int windowHeight = disp.getHeight();

	    // Cancels the pending hide so the overlay stays up during the drag; the touch listener
	    // queues a new one on ACTION_UP.
	    hideHandler.removeMessages(0, null);

	    // Right half adjusts the volume, left half the brightness
	    if (startX > windowWidth / 2) {
		percent = (startY - currentRawY) / (float) windowHeight;
		adjustVolume(percent);
	    } else if (startX < windowWidth / 2.0) {
		percent = (startY - currentRawY) / (float) windowHeight;
		adjustBrightness(percent);
	    }
	    return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public boolean onDoubleTap(MotionEvent e) {
	    return super.onDoubleTap(e);
	}
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
	loadingLayout.setVisibility(View.GONE);
	try {
	    JSONArray jsonArray = new JSONArray(streamsJson);

	    // If this is the last server?
	    if (jsonArray.length() - 1 == serverIndex) {
		// There are no servers for have stream now
		findViewById(R.id.TextView01).setVisibility(View.VISIBLE);
	    } else {
		// Load next server
		serverIndex++;
		((Button) findViewById(R.id.server)).setText("Server " + (serverIndex + 1));
		streamUrl = jsonArray.getJSONObject(serverIndex).getString("s");
		loadingLayout.setVisibility(View.VISIBLE);
		loadStream(jsonArray.getJSONObject(serverIndex).getString("t"));
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
	// textView2 is visible only between buffering start and end.
	switch (what) {
	case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	    findViewById(R.id.textView2).setVisibility(View.VISIBLE);
	    break;
	case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	    findViewById(R.id.textView2).setVisibility(View.INVISIBLE);
	    break;
	default:
	    break;
	}

	return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
	// At 15% or below, playback is paused and a loading label is shown. Above that, only the
	// percent is shown, and playback starts unless the user paused it.
	if (percent > 15) {
	    ((TextView) findViewById(R.id.textView2)).setText(percent + "%");

	    if (!videoView.isPlaying() && !userPaused) {
		mp.start();
	    }
	} else {
	    ((TextView) findViewById(R.id.textView2)).setText("Đang tải: " + percent + "%");
	    if (videoView.isPlaying()) {
		mp.pause();
	    }
	}
    }

    /**
     * Keeps batteryLevel current and refreshes the clock/battery text in the same format the touch
     * listener uses.
     */
    private final class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();

	    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
		batteryLevel = intent.getIntExtra("level", 0);

		if (timerView != null) {
		    timerView.setText(formatClock() + " - " + batteryLevel + "%");
		}
	    }
	}
    }

    /**
     * Returns local time as 24-hour "HH:mm" from Date's hour and minute getters, e.g. 9:07 gives
     * "09:07". The hour-0 branch gives the same padded form, e.g. "00:05".
     */
    static String formatClock() {
	Date d = new Date();
	int hours = d.getHours();
	int mins = d.getMinutes();
	if (hours > 0) {
	    return String.format("%02d:%02d", hours, mins);
	} else {
	    return String.format("00:%s", (mins >= 10 ? mins : "0" + mins));
	}
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
	// No start() call here. In this class, playback starts only from onBufferingUpdate above 15%
	// or from the play button. The overlay is hidden after 3 s.
	loadingLayout.setVisibility(View.GONE);
	hideHandler.removeMessages(0);
	hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

}
