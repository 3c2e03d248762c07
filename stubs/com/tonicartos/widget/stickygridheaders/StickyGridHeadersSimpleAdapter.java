package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for StickyGridHeaders' adapter type: items with equal consecutive header ids share one
 * header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
