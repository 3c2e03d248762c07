/*
 * Checks app start under Robolectric: the application's onCreate sets up the image loader, and the
 * launcher splash opens the home, finishes itself and leaves a home showing both tabs.
 */
package com.evvimex.baymot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	@Test
	public void applicationSetsUpImageLoader() {
		// Destroying the loader first means the assertion can only pass if onCreate initialises it
		// again.
		ImageLoader.getInstance().destroy();
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void splashOpensHomeWithBothTabs() {
		ac_s splash = Robolectric.buildActivity(ac_s.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The main looper is paused, so the splash starts the home only after 900 ms of looper
		// time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ac_h.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ac_h home = Robolectric.buildActivity(ac_h.class, next).setup().get();
		List<String> texts = Views.texts(home.findViewById(com.evvimex.baymot.R.id.tabs));
		assertEquals(List.of("TỔNG HỢP", "LỊCH CHIẾU"), texts);
	}
}
