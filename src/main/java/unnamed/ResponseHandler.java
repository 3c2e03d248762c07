package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Callback base of HttpRequester's requests. The library reaches a handler only through a weak
 * reference between its request thread and the main thread, so each handler is kept here until
 * its last callback (onFinish) has run.
 */
public class ResponseHandler extends AsyncHttpResponseHandler {
	private static final Set<ResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<ResponseHandler>());

	public ResponseHandler() {
		pending.add(this);
	}

	@Override
	public void onFinish() {
		pending.remove(this);
	}
}
