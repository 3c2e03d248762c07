/*
 * Shows a web page in a WebView with two radio choices. radio0 loads the tv_g2_v1_tv value and
 * radio1 loads the tv_g2_v1_bd value, both stored by LibraryFragment after a fetch; the first one
 * also loads when the view is created. loadPage switches between the WebView, a progress bar and
 * textView2. The WebViewClient set on each load hides the spinner when the page finishes, or shows
 * textView2 on an error.
 */
package com.evvimex.baymot.activity;

import android.graphics.Bitmap;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvimex.baymot.R;

public final class WebViewFragment extends Fragment {
	private View rootView;

	public static WebViewFragment newInstance() {
		return new WebViewFragment();
	}

	@Override
	public final void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	}

	@Override
	public final View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		rootView = paramLayoutInflater.inflate(R.layout.fg_lc, paramViewGroup, false);
		rootView.findViewById(R.id.radio0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View paramAnonymousView) {
						loadPage(PrefsStore.getTvUrl(getActivity()));
					}
				});
		rootView.findViewById(R.id.radio1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View paramAnonymousView) {
						// Read straight from preferences because PrefsStore has no getter for the
						// bd key.
						loadPage(getActivity().getSharedPreferences(
								"LIBNOTIFY", Context.MODE_PRIVATE).getString("tv_g2_v1_bd", ""));
					}
				});
		loadPage(PrefsStore.getTvUrl(getActivity()));
		return rootView;
	}

	public final void loadPage(String paramString) {
		final WebView webView = (WebView) rootView.findViewById(R.id.webView1);
		// An empty URL, such as one not stored yet, shows only the placeholder text.
		if (paramString.equals("")) {
			rootView.findViewById(R.id.textView2).setVisibility(View.GONE);
			rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadDataWithBaseURL(null,
					"<p>Vui lòng nhấn chọn \"Tivi\" hoặc "
							+ "\"Bóng Đá\"" + " để cập nhật lịch chiếu.</p>",
					"text/html", "utf-8", null);
			return;
		}
		// The spinner stays up until onPageFinished or onReceivedError hides it.
		rootView.findViewById(R.id.textView2).setVisibility(View.GONE);
		rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
		// Settings and the client are reset on every call, so each load gets a fresh client bound
		// to this rootView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onReceivedError(WebView paramAnonymousWebView,
					int paramAnonymousInt, String paramAnonymousString1,
					String paramAnonymousString2) {
				super.onReceivedError(paramAnonymousWebView, paramAnonymousInt,
						paramAnonymousString1, paramAnonymousString2);
				// On an error the WebView is hidden and loaded with an empty page, which drops the
				// failed content. textView2 takes its place until the next loadPage makes the
				// WebView visible again.
				paramAnonymousWebView.setVisibility(View.GONE);
				rootView.findViewById(
						R.id.progressBar1).setVisibility(View.GONE);
				rootView.findViewById(R.id.textView2)
						.setVisibility(View.VISIBLE);
				paramAnonymousWebView.loadDataWithBaseURL(null, "", "text/html",
						"utf-8", null);
			}

			@Override
			public final void onPageStarted(WebView paramAnonymousWebView,
					String paramAnonymousString, Bitmap paramAnonymousBitmap) {
				super.onPageStarted(paramAnonymousWebView, paramAnonymousString,
						paramAnonymousBitmap);
			}

			@Override
			public final void onPageFinished(WebView paramAnonymousWebView,
					String paramAnonymousString) {
				super.onPageFinished(paramAnonymousWebView, paramAnonymousString);
				rootView.findViewById(R.id.progressBar1)
						.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(paramString);
	}
}
