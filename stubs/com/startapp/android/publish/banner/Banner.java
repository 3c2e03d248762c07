package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for StartApp's banner: a plain teal box labelled "Quảng cáo".
 */
public class Banner extends TextView {

	public Banner(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 137, 123));
		setTextColor(Color.WHITE);
		setText("Quảng cáo");
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
