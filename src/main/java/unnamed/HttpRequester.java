/*
 * Sends the app's HTTP GET requests through one static AsyncHttpClient, with or without extra
 * headers, and hands each reply to the given ResponseHandler.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;

/**
 * The app's GET requests, all through one shared AsyncHttpClient.
 */
public final class HttpRequester {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, ResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, Header[] headers, ResponseHandler handler) {
		client.get(null, url, headers, null, handler);
	}
}
