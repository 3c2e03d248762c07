package com.evvimex.baymot.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does and prints what its home screen shows:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ac_s splash = Robolectric.buildActivity(ac_s.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash opened " + next.getComponent().getShortClassName());
		ac_h home = Robolectric.buildActivity(ac_h.class, next).setup().get();
		System.out.println("Home tabs: " + Views.texts(home.findViewById(com.evvimex.baymot.R.id.tabs)));
		System.out.println("Home shows: " + Views.texts(home.getWindow().getDecorView()));
	}
}
