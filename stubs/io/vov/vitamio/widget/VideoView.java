package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for Vitamio's video view: a black box that draws no picture. setVideoPath reads the
 * address off the main thread; the first data gives onPrepared, each block read a buffering
 * update (its share of the length, 100 at the end), and a failure gives onError, all on the main
 * thread. A newer setVideoPath or stopPlayback drops the callbacks of the older read.
 */
public class VideoView extends View {
	private final MediaPlayer player = new MediaPlayer();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private volatile int generation;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	/** The stand-in never stalls once data has come, so it gives no info events. */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setVideoPath(final String path) {
		final int current = ++generation;
		player.stop();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection connection = new URL(path).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					InputStream in = connection.getInputStream();
					long length = connection.getContentLengthLong();
					byte[] buffer = new byte[8192];
					long read = 0;
					int n;
					while ((n = in.read(buffer)) > 0) {
						if (read == 0) {
							deliverPrepared(current);
						}
						read += n;
						if (length > 0 && read < length) {
							deliverBuffering(current, (int) (100 * read / length));
						}
					}
					in.close();
					if (read == 0) {
						deliverPrepared(current);
					}
					deliverBuffering(current, 100);
				} catch (Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (current == generation && errorListener != null) {
								errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
							}
						}
					});
				}
			}
		}).start();
	}

	private void deliverPrepared(final int current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (current == generation && preparedListener != null) {
					preparedListener.onPrepared(player);
				}
			}
		});
	}

	private void deliverBuffering(final int current, final int percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (current == generation && bufferingListener != null) {
					bufferingListener.onBufferingUpdate(player, percent);
				}
			}
		});
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void resume() {
	}

	public void stopPlayback() {
		generation++;
		player.stop();
	}
}
