package com.evvimex.baymot.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import backend.BackendServer;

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

	/** The grid's cells: "# group" for a header, the channel's title for an item. */
	static List<String> grid(ac_h home) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		ListAdapter cells = grid.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; cells != null && i < cells.getCount(); i++) {
			if (cells.getItem(i) != null) {
				out.add(((ContentItem) cells.getItem(i)).getTitle());
			} else if (cells.getView(i, null, grid).getId() == android.R.id.text1) {
				out.add("# " + Views.texts(cells.getView(i, null, grid)).get(0));
			}
		}
		return out;
	}
}
