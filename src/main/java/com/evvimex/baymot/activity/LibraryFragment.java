/*
 * Shows channel items in a grid with sticky group headers, plus an autocomplete search over the
 * same items; picking from either opens ac_x with the item's stream extras. With a network, the
 * view is filled from the reply cached under lib_content in LIBNOTIFY, or fetched when that is
 * empty; loadCachedContent then calls fetchContent(false) to request a refresh. fetchContent
 * decodes the reply with PayloadDecoder, calls registerDevice with "reg", stores the tv and bd
 * values that WebViewFragment loads, and builds or refreshes the adapters. The items field is
 * shared by the grid click listener and the grid adapter.
 */
package com.evvimex.baymot.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.evvimex.baymot.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import unnamed.HttpRequester;
import unnamed.ResponseHandler;

public final class LibraryFragment extends Fragment {
	/**
	 * Inflated in onCreateView; every later method, including the network callbacks, finds views
	 * through it, so none of them can run before onCreateView.
	 */
	private View rootView;
	/**
	 * Flattened item list; the grid click listener indexes it by position, so it has to be the
	 * same list the grid adapter shows.
	 */
	private ArrayList<ContentItem> items;
	private ItemGridAdapter gridAdapter;

	public static LibraryFragment newInstance() {
		return new LibraryFragment();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		// header_a is hidden in landscape and shown otherwise.
		if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rootView.findViewById(R.id.header_a).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.header_a).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_k, container, false);
		// Three start states. With no network, a toast appears, the spinner is hidden and button1
		// is offered for a retry. With a network and an empty cache, a full fetch runs. With a
		// network and a cached reply, the cache is parsed.
		if (NetworkUtils.isNetworkAvailable(getActivity()))
			if (PrefsStore.getLibContent(getActivity()).equals(""))
				fetchContent(true);
			else
				loadCachedContent();
		else {
			// No load path runs on this branch, so items stays null until a retry succeeds.
			Toast.makeText(getActivity(), "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG).show();
			rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			rootView.findViewById(R.id.button1).setVisibility(View.VISIBLE);
		}
		((StickyGridHeadersGridView) this.rootView.findViewById(R.id.gridView1))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public final void onItemClick(AdapterView<?> paramAnonymousAdapterView,
							View paramAnonymousView, int paramAnonymousInt,
							long paramAnonymousLong) {
						// The position maps straight into items because the grid adapter is backed
						// by that same list.
						ContentItem localContentItem1 = items
								.get(paramAnonymousInt);
						Intent localIntent2 = new Intent(
								getActivity(), ac_x.class);
						localIntent2.putExtra("stream",
								localContentItem1.getStream());
						localIntent2.putExtra("arr_stream",
								localContentItem1.getStreamArray());
						localIntent2.putExtra(
								"first_stream", localContentItem1.getFirstStream());
						localIntent2.putExtra("title",
								localContentItem1.getTitle());
						startActivity(localIntent2);
					}
				});
		this.rootView.findViewById(R.id.button1)
				.setOnClickListener(new View.OnClickListener()

				{
					@Override
					public final void onClick(View paramAnonymousView) {
						if (!NetworkUtils.isNetworkAvailable(getActivity())) {
							Toast.makeText(getActivity(),
									"Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG)
									.show();
							return;
						}
						// The clicked view is button1 itself, because View.findViewById returns
						// the view when its own id matches. After hiding it, the retry follows the
						// same cache rule as onCreateView.
						paramAnonymousView.findViewById(R.id.button1)
								.setVisibility(View.GONE);
						if (PrefsStore.getLibContent(getActivity())
								.equals(""))
							fetchContent(true);
						else
							loadCachedContent();
					}
				});
		return rootView;
	}

	// fullFetch: true builds a new grid adapter, false refreshes the existing one
	public final void fetchContent(final boolean fullFetch) {
		// onStart shows the progress bar only for a full fetch, while onSuccess and onFailure both
		// hide it.
		HttpRequester.get(BaymotApplication.channelListUrl,
				new ResponseHandler() {
					@Override
					public final void onSuccess(int statusCode,
							Header[] headers,
							String reply) {
						rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
						super.onSuccess(statusCode, headers, reply);
						try {
							JSONObject payload = new JSONObject(
									new String(new PayloadDecoder().decode(reply)).trim());
							// These steps sit in their own try: a missing reg, tv or bd key skips
							// the rest of this block but not the grid build below.
							try {
								registerDevice(payload.getString("reg"));
								getActivity()
										.getSharedPreferences(
												"LIBNOTIFY", Context.MODE_PRIVATE)
										.edit()
										.putString(
												"tv_g2_v1_tv",
												payload
														.getString("tv"))
										.commit();
								getActivity()
										.getSharedPreferences(
												"LIBNOTIFY", Context.MODE_PRIVATE)
										.edit()
										.putString(
												"tv_g2_v1_bd",
												payload
														.getString("bd"))
										.commit();
							} catch (Exception localException1) {
							}
							// The comparison uses the raw, still-encoded response. On a refresh, an
							// identical payload leaves the current grid and cache untouched.
							if (fullFetch || !PrefsStore.getLibContent(
									getActivity()).equals(
									reply)) {
								// getJSONArray throws for a missing data key, which lands in the
								// catch below with the shown list untouched.
								JSONArray groups = payload
										.getJSONArray("data");
								// Groups are flattened into one list: each entry of a group's
								// "list" becomes a ContentItem carrying its group's id and name.
								// For example, two groups with 3 and 4 entries give 7 items. They
								// replace the shown list only once the whole payload has parsed.
								ArrayList<ContentItem> parsedItems = new ArrayList<ContentItem>(
										groups.length());
								// The for(;;) loop ends only through the return once i passes the
								// last group, so the finishing steps live inside it.
								int i = 0;
								for (;;) {
									if (i >= groups
											.length()) {
										LibraryFragment.this.items = parsedItems;
										// A full fetch creates the adapter and the scroll
										// listener. A refresh reuses the adapter made earlier, so
										// fetchContent(false) needs a prior build, which
										// loadCachedContent provides.
										if (fullFetch) {
											StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) rootView
													.findViewById(R.id.gridView1);
											// PauseOnScrollListener with false, true keeps images
											// loading during a normal scroll and pauses them
											// during a fling.
											gridView
													.setOnScrollListener(new PauseOnScrollListener(
															ImageLoader
																	.getInstance(), false, true));
											LibraryFragment.this.gridAdapter = new ItemGridAdapter(
													getActivity(),
													items);
											gridView
													.setAdapter(gridAdapter);
										} else {
											// setItems followed by notifyDataSetChanged redraws
											// the grid with the new list while keeping the same
											// adapter.
											LibraryFragment.this.gridAdapter.setItems(items);
											LibraryFragment.this.gridAdapter
													.notifyDataSetChanged();
										}
										// The search adapter gets a copy of items, so the grid's
										// list is not shared with it. A threshold of 2 starts
										// suggestions at the second typed character.
										final AutoCompleteTextView searchTextView = (AutoCompleteTextView) rootView
												.findViewById(R.id.clearableEditText1);
										ItemListAdapter adapter = new ItemListAdapter(
												getActivity(),
												new ArrayList<ContentItem>(
														items));
										searchTextView
												.setThreshold(2);
										searchTextView
												.setAdapter(adapter);
										searchTextView
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public final void onItemClick(
															AdapterView<?> paramAnonymous2AdapterView,
															View paramAnonymous2View,
															int paramAnonymous2Int,
															long paramAnonymous2Long) {
														// The field is cleared first. The item is read from
														// the suggestion adapter view rather than items,
														// because positions there index the suggestion list.
														// Without a network the pick does nothing beyond
														// clearing.
														searchTextView
																.setText("");
														if (NetworkUtils
																.isNetworkAvailable(getActivity()
																		.getApplicationContext())) {
															ContentItem localContentItem1 = (ContentItem) paramAnonymous2AdapterView
																	.getItemAtPosition(paramAnonymous2Int);
															Intent localIntent1 = new Intent(
																	getActivity(),
																	ac_x.class);
															localIntent1
																	.putExtra(
																			"stream",
																			localContentItem1
																					.getStream());
															localIntent1
																	.putExtra(
																			"arr_stream",
																			localContentItem1
																					.getStreamArray());
															localIntent1
																	.putExtra(
																			"title",
																			localContentItem1
																					.getTitle());
															localIntent1
																	.putExtra(
																			"first_stream",
																			localContentItem1
																					.getFirstStream());
															startActivity(localIntent1);
															((InputMethodManager) getActivity()
																	.getSystemService(Context.INPUT_METHOD_SERVICE))
																	.toggleSoftInput(
																			InputMethodManager.SHOW_IMPLICIT,
																			0);
														}
													}
												});
										searchTextView
												.setOnEditorActionListener(new TextView.OnEditorActionListener() {
													@Override
													public final boolean onEditorAction(
															TextView paramAnonymous2TextView,
															int paramAnonymous2Int,
															KeyEvent paramAnonymous2KeyEvent) {
														// Returning true consumes every editor action, so
														// the IME action key does nothing in the search
														// field.
														return true;
													}
												});
										// The raw reply is cached, not the decoded JSON;
										// loadCachedContent decodes it on the next start.
										getActivity()
												.getSharedPreferences(
														"LIBNOTIFY", Context.MODE_PRIVATE)
												.edit()
												.putString(
														"lib_content",
														reply)
												.commit();
										return;
									}
									JSONObject group = groups
											.getJSONObject(i);
									JSONArray channels = group
											.getJSONArray("list");
									for (int j = 0; j < channels
											.length(); j++) {
										JSONObject channel = channels
												.getJSONObject(j);
										// Each channel's arr array is kept whole as a string, and
										// its first element supplies s and t. A channel with an
										// empty arr throws, which fails the whole parse.
										JSONArray servers = channel
												.getJSONArray("arr");
										parsedItems
												.add(new ContentItem(
														channel
																.getString("id"),
														channel
																.getString("name"),
														channel
																.getString("des"),
														channel
																.getString("img"),
														servers
																.toString(),
														servers
																.getJSONObject(
																		0)
																.getString(
																		"s"),
														servers
																.getJSONObject(
																		0)
																.getString(
																		"t"),
														group
																.getString("id"),
														group
																.getString("name")));
									}
									i++;
								}
							}
						} catch (Exception localException) {
							localException.printStackTrace();
							// Only a full fetch shows button1 again. After a failed refresh,
							// parsedItems is dropped and the cached grid stays as it was.
							if (fullFetch)
								rootView.findViewById(
										R.id.button1).setVisibility(View.VISIBLE);
							return;
						}
					}

					@Override
					public final void onStart() {
						if (fullFetch)
							rootView.findViewById(
									R.id.progress_bar).setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public final void onFailure(Throwable paramAnonymousThrowable,
							String paramAnonymousString) {
						rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
						// As with a parse error, a network failure brings back the retry button
						// only for a full fetch.
						if (fullFetch)
							rootView.findViewById(
									R.id.button1).setVisibility(View.VISIBLE);
						super.onFailure(paramAnonymousThrowable, paramAnonymousString);
					}
				});
	}

	/**
	 * Grid adapter whose header ids come from each item's group id. The parse adds all of a
	 * group's items together, so equal ids sit next to each other.
	 */
	public final class ItemGridAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater inflater;
		private ArrayList<ContentItem> items;

		@Override
		public final Object getItem(int paramInt) {
			return items.get(paramInt);
		}

		@Override
		public final long getItemId(int paramInt) {
			return paramInt;
		}

		/**
		 * Returning false tells the grid that positions may differ in enabledness. isEnabled is
		 * not overridden, so BaseAdapter reports every position as enabled.
		 */
		@Override
		public final boolean areAllItemsEnabled() {
			return false;
		}

		public ItemGridAdapter(Context paramActivity,
				ArrayList<ContentItem> paramArrayOfItem) {
			inflater = (LayoutInflater) paramActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = paramArrayOfItem;
		}

		/**
		 * Only swaps the list reference; the caller has to call notifyDataSetChanged afterwards,
		 * as fetchContent does.
		 */
		public final void setItems(ArrayList<ContentItem> paramArrayOfItem) {
			items = paramArrayOfItem;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			final ImageViewHolder imageViewHolder;
			// Views are recycled through ImageViewHolder, so the thumb lookup runs once per
			// inflated view. displayImage then points the recycled ImageView at the new URL.
			if (paramView == null) {
				imageViewHolder = new ImageViewHolder();
				paramView = inflater.inflate(R.layout.im_dc, null);
				imageViewHolder.thumbnail = ((ImageView) paramView
						.findViewById(R.id.thumb));
				paramView.setTag(imageViewHolder);
			} else {
				imageViewHolder = (ImageViewHolder) paramView.getTag();
			}
			imageLoader.displayImage(items.get(paramInt).getImageUrl(),
					imageViewHolder.thumbnail);

			return paramView;
		}

		/**
		 * Long.parseLong needs a plain numeric group id: "12" gives 12, while "a" throws
		 * NumberFormatException.
		 */
		@Override
		public final long getHeaderId(int paramInt) {
			return Long.parseLong(items.get(paramInt)
					.getGroupId());
		}

		@Override
		public final View getHeaderView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			TextViewHolder textHolder;
			if (paramView == null) {
				paramView = inflater.inflate(R.layout.et_c, paramViewGroup,
						false);
				textHolder = new TextViewHolder();
				textHolder.titleView = ((TextView) paramView
						.findViewById(android.R.id.text1));
				paramView.setTag(textHolder);
			} else {
				textHolder = (TextViewHolder) paramView.getTag();
			}
			textHolder.titleView.setText(items
					.get(paramInt).getGroupName());
			return paramView;
		}
		
	}

	/**
	 * Builds the same grid and search views as a full fetch, but from the cached reply and without
	 * writing any preferences, then asks for a refresh. Any parse failure, such as a corrupt
	 * cache, falls back to fetchContent(true).
	 */
	public final void loadCachedContent() {
		try {
			JSONObject payload = new JSONObject(new String(
					new PayloadDecoder().decode(PrefsStore.getLibContent(getActivity()))).trim());
			// Registration runs here from the cached reply, and fetchContent(false) below runs it
			// again from the fresh reply.
			registerDevice(payload.getString("reg"));
			JSONArray groups = payload
					.getJSONArray("data");
			items = new ArrayList<ContentItem>(groups.length());
			int j = 0;
			for (;;) {
				if (j >= groups.length()) {
					StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) rootView
							.findViewById(R.id.gridView1);
					gridView
							.setOnScrollListener(new PauseOnScrollListener(
									ImageLoader.getInstance(), false, true));
					gridAdapter = new ItemGridAdapter(getActivity(), items);
					gridView.setAdapter(gridAdapter);
					final AutoCompleteTextView searchTextView = (AutoCompleteTextView) rootView
							.findViewById(R.id.clearableEditText1);
					ItemListAdapter adapter = new ItemListAdapter(getActivity(),
							new ArrayList<ContentItem>(items));
					searchTextView.setThreshold(2);
					searchTextView.setAdapter(adapter);
					searchTextView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public final void onItemClick(
										AdapterView<?> paramAnonymousAdapterView,
										View paramAnonymousView,
										int paramAnonymousInt,
										long paramAnonymousLong) {
									searchTextView.setText("");
									if (NetworkUtils
											.isNetworkAvailable(getActivity()
													.getApplicationContext())) {
										ContentItem item = (ContentItem) paramAnonymousAdapterView
												.getItemAtPosition(paramAnonymousInt);
										Intent localIntent = new Intent(
												getActivity(),
												ac_x.class);
										localIntent.putExtra("stream",
												item.getStream());
										localIntent.putExtra("arr_stream",
												item.getStreamArray());
										localIntent.putExtra("title",
												item.getTitle());
										localIntent.putExtra("first_stream",
												item.getFirstStream());
										startActivity(localIntent);
										((InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE))
												.toggleSoftInput(
														InputMethodManager.SHOW_IMPLICIT,
														0);
									}
								}
							});
					searchTextView
							.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public final boolean onEditorAction(
										TextView paramAnonymousTextView,
										int paramAnonymousInt,
										KeyEvent paramAnonymousKeyEvent) {
									return true;
								}
							});
					// Runs only after gridAdapter exists, since the refresh path updates the
					// adapter instead of creating one.
					fetchContent(false);
					return;
				}
				JSONObject group = groups
						.getJSONObject(j);
				JSONArray channels = group
						.getJSONArray("list");
				for (int k = 0; k < channels.length(); k++) {
					JSONObject channel = channels
							.getJSONObject(k);
					JSONArray servers = channel
							.getJSONArray("arr");
					items.add(new ContentItem(channel
							.getString("id"), channel
							.getString("name"), channel
							.getString("des"), channel
							.getString("img"), servers.toString(),
							servers.getJSONObject(0).getString("s"),
							servers.getJSONObject(0).getString("t"),
							group.getString("id"),
							group.getString("name")));
				}
				j++;
			}
		} catch (Exception localException) {
			fetchContent(true);
			return;
		}
	}

	/**
	 * Sends a GET to the given URL with the ANDROID_ID in an X-DID header, then saves the X-TOKEN
	 * response header through PrefsStore.saveToken. Failures are ignored, both while building the
	 * request and in onFailure.
	 */
	public final void registerDevice(String paramString) {
		try {
			HttpRequester.get(
					paramString,
					new Header[] {
							new BasicHeader("X-DID", Settings.Secure
									.getString(getActivity()
											.getContentResolver(),
											Settings.Secure.ANDROID_ID)),
							new BasicHeader("If-None-Match", null) },
					new ResponseHandler() {
						// stores the X-TOKEN header returned by the server
						@Override
						public final void onSuccess(int paramAnonymousInt,
								Header[] paramAnonymousArrayOfHeader,
								String paramAnonymousString) {
							// Headers are scanned from last to first, so when X-TOKEN appears more
							// than once the last copy is saved and the loop stops there. The name
							// match is case-sensitive. With no X-TOKEN header, nothing is saved.
							int i = paramAnonymousArrayOfHeader.length - 1;
							while (i >= 0) {
								if (!paramAnonymousArrayOfHeader[i].getName()
										.equals("X-TOKEN")) {
									i--;
									continue;
								}

								try {
									String str = paramAnonymousArrayOfHeader[i]
											.getValue();
									PrefsStore.saveToken(
											getActivity(), str);
									return;
								} catch (Exception localException) {
									return;
								}
							}
						}

						@Override
						public final void onFailure(Throwable paramAnonymousThrowable,
								String paramAnonymousString) {
						}
					});
					
		} catch (Exception localException) {
			return;
		}
	}

	/**
	 * Holds a cached child lookup in each recycled view's tag.
	 */
	private static final class ImageViewHolder {
		private ImageView thumbnail;
	}

	private static final class TextViewHolder {
		public TextView titleView;
	}
}
