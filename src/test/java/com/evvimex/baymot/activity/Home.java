package com.evvimex.baymot.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import backend.BackendServer;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.evvimex.baymot.R;

/** Test helpers: the home started against the backend stand-in, waits on the main looper. */
final class Home {

	/** Starts ac_h with the channel list pointed at the server, as the start example does. */
	static ActivityController<ac_h> start(BackendServer server, Intent intent) {
		ActivityController<ac_h> home = Robolectric.buildActivity(ac_h.class, intent).create();
		BaymotApplication.channelListUrl = server.base() + "/l-channels.json";
		return home.start().postCreate(null).resume().visible();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LIBNOTIFY", 0);
	}

	/** The library grid: "# group" for each header, then the titles of its channels. */
	static List<String> grid(ac_h home) {
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) home.findViewById(R.id.gridView1);
		List<String> out = new ArrayList<String>();
		if (grid.getAdapter() == null) {
			return out;
		}
		StickyGridHeadersBaseAdapter groups = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		for (int h = 0, item = 0; h < groups.getNumHeaders(); h++) {
			out.add("# " + Views.texts(groups.getHeaderView(h, null, grid)).get(0));
			for (int i = 0; i < groups.getCountForHeader(h); i++) {
				out.add(((ContentItem) groups.getItem(item++)).getTitle());
			}
		}
		return out;
	}
}
