/*
 * Serves as a base activity that fetches a one-line JSON config on each creation and may then show
 * a dialog from it. A background task reads from the stored notify URL, tries a fixed fallback URL
 * if that fails, and calls showDialog(44) only when the text parses as a JSON object. The
 * configJson field links the two steps: the task writes it and onCreateDialog parses it again. A
 * config of type 0 gives a notice that cannot be cancelled. Other types first store ad, token,
 * StartApp and share values in preferences, then show an update prompt or a notice chosen by an
 * ntf counter and the app's versionCode.
 */
package com.evvimex.baymot.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.evvimex.baymot.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses such as ac_h call super.onCreate first, which starts the fetch.
 */
public abstract class ac_n extends FragmentActivity {

    /**
     * Static so that the static getNotifyUrl can use it as its default; it stays null until some
     * instance has run onCreate.
     */
    private static String configUrl;
    private ConfigFetchTask configTask;
    private String configJson;
    private String fallbackUrl;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputStream istream = null;
        try {
            // The reader is built on a null stream and throws, so the package check is never reached.
            BufferedReader reader = new BufferedReader(new InputStreamReader(istream, "UTF-8"));
            if (!getPackageName().equals("com.evvimex.baymot"))
                finish();
        } catch (Exception e) {
        } finally {
            try {
                if (istream != null)
                    istream.close();
            } catch (Exception ignore) {
            }
        }

        // These are the defaults; a URL saved under lib_url_notify through saveNotifyUrl replaces
        // configUrl for later fetches, but not fallbackUrl.
        configUrl = "https://config.example/ntf/tv_g7/v1.txt";
        fallbackUrl = "https://config.example/ntf/tv_g7/v1.txt";
        // An AsyncTask instance can run only once, so each onCreate makes a new one.
        configTask = new ConfigFetchTask();
        // From Honeycomb on, plain execute() uses a serial executor, so the thread pool is named
        // to keep this fetch from waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            configTask.execute();
        }
    }

    public static void saveNotifyUrl(Context context, String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit();
        editor.putString("lib_url_notify", url);
        editor.commit();
    }

    public static String getNotifyUrl(Context context) {
        // A stored URL takes precedence, and the static configUrl is used only when none has been
        // saved.
        return context.getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getString("lib_url_notify", configUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask skips onPostExecute, so no dialog appears once the activity is
        // going away.
        configTask.cancel(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause means a fetch still running when the user leaves never shows its
        // dialog, and onResume does not start a new one.
        configTask.cancel(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than 44, and is also returned as null when the config JSON
        // fails to parse.
        Dialog dialog = null;
        switch (id) {
            case 44:
                try {
                    dialog = new Dialog(this, R.style.SpecialDialog);
                    // The fetch has already checked that configJson parses as an object, but a
                    // missing required key such as "type" still throws JSONException and gives no
                    // dialog.
                    final JSONObject json = new JSONObject(configJson);
                    View layout;
                    if(json.getInt("type") == 0){
                        final String content = json.getString("content");
                        final String link = json.getString("link");
                        layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.dg_n, null);
                        WebView wv= (WebView)layout.findViewById(R.id.webView1);
                        // Renders the config's HTML content with no base URL.
                        wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        if (json.has("pkn")) {
                            String s = json.getString("pkn");
                            // An optional "pkn" value is stored as the share channel in both the
                            // type 0 and the other-type branches.
                            saveShareChannel(s);
                        }
                        layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Only the type 0 dialog cannot be dismissed with back; its button opens
                        // "link" and finishes the activity.
                        dialog.setCancelable(false);
                    }else{
                        // The "ga" and "ads" keys are required on this path, and if either is
                        // missing the JSONException ends the method with no dialog.
                        final String ga = json.getString("ga");
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit();
                        editor.putString("lib_ga", ga);
                        editor.commit();

                        String ads = json.getString("ads");
                        editor = getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit();
                        editor.putString("lib_ads_notify", ads);
                        editor.commit();
                        if (json.has("pkn")) {
                            String s = json.getString("pkn");
                            saveShareChannel(s);
                        }

                        if (json.has("tk")) {
                            String tk = json.getString("tk");
                            PrefsStore.saveToken(getApplicationContext(), tk);
                        }
                        if (json.has("sa_use")) {
                            String sa = json.getString("sa_use");
                            SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit();
                            editor1.putString("lib_sa_usid", sa);
                            editor1.commit();
                        }
                        if (json.has("sa_app")) {
                            String sa_app = json.getString("sa_app");
                            SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).edit();
                            editor1.putString("lib_sa_appid", sa_app);
                            editor1.commit();
                        }
                        // The notice counts as already seen when the config's ntf is no higher
                        // than the stored lib_kyc_notify (default 1) and "ads" matches the current
                        // ad ID. For example, stored 3 with ntf 3 and a matching ID leads to the
                        // version check, while ntf 4 or a different ad ID shows the notice.
                        if (json.getInt("ntf") <= getApplicationContext().getSharedPreferences("LIBNOTIFY", Context.MODE_PRIVATE).getInt("lib_kyc_notify", 1)
                                && ads.equals(PrefsStore.getAdsId(getApplicationContext()))) {
                            // Notice already seen: only prompt for an update when the installed build is older.
                            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode >= json.getInt("vc")) {
                                // Returning null makes showDialog show nothing.
                                return null;
                            }
                            layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.dg_n, null);
                            WebView wv= (WebView)layout.findViewById(R.id.webView1);
                            wv.loadDataWithBaseURL(null, getString(R.string.content_update), "text/html", "utf-8", null);
                            Button ok = (Button) layout.findViewById(R.id.ok);
                            ok.setText(getString(R.string.update));
                            layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closes the dialog before opening the store page; a failure
                                    // to launch the store is ignored.
                                    dismissDialog(44);
                                    try {
                                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + getPackageName()));
                                        startActivity(intent1);
                                    } catch (Exception ignore) {
                                    }
                                }
                            });
                        } else {
                            final String content = json.getString("content");
                            final String link = json.getString("link");
                            layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.dg_n, null);
                            WebView wv= (WebView)layout.findViewById(R.id.webView1);
                            wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                            // With an empty link, the button only records the notice and closes
                            // the dialog.
                            if (link.equals("")) {
                                layout.findViewById(R.id.ok).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // Storing ntf means a later config with the same ntf
                                                    // takes the update path, and url_ntf changes the URL
                                                    // the next fetch reads through getNotifyUrl.
                                                    PrefsStore.setKycNotify(getApplicationContext(), json.getInt("ntf"));
                                                    saveNotifyUrl(getApplicationContext(), json.getString("url_ntf"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                dismissDialog(44);
                                            }
                                        });
                            } else {
                                layout.findViewById(R.id.ok).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    PrefsStore.setKycNotify(getApplicationContext(), json.getInt("ntf"));
                                                    saveNotifyUrl(getApplicationContext(), json.getString("url_ntf"));
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW, Uri.parse(link));
                                                    startActivity(intent);
                                                } catch (Exception ignore) {
                                                }
                                                dismissDialog(44);
                                            }
                                        });
                            }
                        }
                    }
                    // Android requires requestWindowFeature to be called before setContentView,
                    // which is why these steps run in this order.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(layout);
                    return dialog;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Leaving dialog null here lets control fall through to default and return
                    // null.
                    dialog = null;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            default:
        }
        return dialog;
    }

    private final class ConfigFetchTask extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and writes configJson, which onCreateDialog later reads on
            // the main thread.
            return fetchConfig();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // fetchConfig always returns a non-null Boolean, so unboxing here cannot fail.
                showDialog(44);
            }
            super.onPostExecute(result);
        }

        private Boolean fetchConfig() {
            try {
                // Reads only the first line of the response. A malformed or null URL throws
                // MalformedURLException, an IOException, so it goes to the fallback block below.
                URL schemaURL = new URL(getNotifyUrl(getApplicationContext()));
                URLConnection con = schemaURL.openConnection();
                // Allows up to 5 seconds to connect and 10 seconds to read.
                con.setConnectTimeout(5000);
                con.setReadTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                configJson = in.readLine();
                in.close();
                // If the primary response parses, the task succeeds. Otherwise the fallback is
                // read once and checked at the end of the method, and any exception during the
                // fallback read returns false.
                if (!isValidJson(configJson)) {
                    try {
                        URL schemaURL1 = new URL(fallbackUrl);
                        URLConnection con1 = schemaURL1.openConnection();
                        con1.setConnectTimeout(5000);
                        con1.setReadTimeout(10000);
                        BufferedReader in1 = new BufferedReader(new InputStreamReader(
                                con1.getInputStream()));
                        configJson = in1.readLine();
                        in1.close();
                    } catch (Exception e) {
                        return false;
                    }
                }
            } catch (IOException e) {
                try {
                    URL schemaURL = new URL(fallbackUrl);
                    URLConnection con = schemaURL.openConnection();
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(10000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            con.getInputStream()));
                    configJson = in.readLine();
                    in.close();
                } catch (Exception e1) {
                    return false;
                }
                return isValidJson(configJson);
            }
            return isValidJson(configJson);
        }
    }


    /**
     * Any exception while building the JSONObject gives false, so text that is not a JSON object,
     * such as "[1]", is rejected.
     */
    public static boolean isValidJson(final String json) {
        boolean valid = false;
        try {
            new JSONObject(json);
            valid = true;
        } catch (Exception e) {
        }
        return valid;
    }

    private void saveShareChannel(String chName) {
        // Stores the "pkn" value under key pref_key_share_chcg_tv in the pref_share_tv file,
        // overwriting any earlier value.
        SharedPreferences shareCfg = getSharedPreferences("pref_share_tv", Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = shareCfg.edit();
        editor.putString("pref_key_share_chcg_tv", chName);
        editor.commit();
    }
}
