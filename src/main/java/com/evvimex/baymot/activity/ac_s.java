/*
 * Shows a splash layout and, after 900 ms of being resumed, opens ac_h or ac_say depending on
 * whether the current Unix time in seconds is past a fixed value. The splash activity then
 * finishes, so back does not return to it.
 */
package com.evvimex.baymot.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.evvimex.baymot.R;

public class ac_s extends Activity {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules the jump again and onPause removes it, so leaving within 900 ms
        // cancels it and coming back restarts the full delay.
        handler.postDelayed(navigateRunnable, 900);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(navigateRunnable);
    }

    private final Runnable navigateRunnable = new Runnable() {

        @Override
        public void run() {
            Intent intent;
            System.out.println("" + System.currentTimeMillis() / 1000);
            // After a fixed timestamp the home screen opens, before it the intro screen.
            if (System.currentTimeMillis() / 1000 > 1433258168) {
                intent = new Intent(ac_s.this, ac_h.class);
                ac_s.this.startActivity(intent);
                ac_s.this.finish();
            } else {
                intent = new Intent(ac_s.this, ac_say.class);
                ac_s.this.startActivity(intent);
                ac_s.this.finish();
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Sets a 32-bit RGBA window format for the splash.
        window.setFormat(PixelFormat.RGBA_8888);
    }
}
