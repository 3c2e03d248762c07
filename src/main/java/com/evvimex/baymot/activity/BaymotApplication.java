/*
 * Sets up the app-wide image loader when the process starts, and through the static initConfig
 * fills public static fields with two derived tokens and the channel list address. onCreate gives
 * every image request memory and disk caching by default. ImageLoader.init must run before images
 * are shown through ImageLoader.getInstance(). The static fields stay null until initConfig has
 * run.
 */
package com.evvimex.baymot.activity;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaymotApplication extends Application {

    public static String tokenPrimary;
    public static String tokenSecondary;
    public static String channelListUrl;

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).build();

        ImageLoader.getInstance().init(config);
    }

    public static void initConfig() {
        InputStream is = null;
        try {
            // The stream is null, so this fails and the error is ignored
            new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (Exception e) {

        } finally {

            //Always clear and close
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        BaymotApplication.tokenPrimary = "PRIMARY_KEY_0000";
        BaymotApplication.tokenSecondary = "SECONDARY_KEY_00";
        // Each token is derived in two steps: one character is replaced, then all characters are
        // sorted by char code, so "bva" becomes "bza" and then "abz".
        tokenPrimary = tokenPrimary.replace("v", "z");
        tokenSecondary = tokenSecondary.replace("d", "z");
        char[] ab = tokenPrimary.toCharArray();
        Arrays.sort(ab);
        tokenPrimary = new String(ab);


        char[] ab2 = tokenSecondary.toCharArray();
        Arrays.sort(ab2);
        tokenSecondary = new String(ab2);

        BaymotApplication.channelListUrl = "https://v1.channels.example/l-channels.json";

    }
}
