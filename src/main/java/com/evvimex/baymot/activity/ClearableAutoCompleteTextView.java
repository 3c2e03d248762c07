/*
 * Adds a clear icon to an autocomplete field. The icon sits in the right compound-drawable slot
 * and shows only while the field has focus and non-empty text. A touch released on the icon
 * empties the text. The view registers itself as its own touch and focus listener, so listeners
 * set from outside are stored and called only as fallbacks or afterwards. Text edits reach
 * onTextChange through a TextChangeWatcher added at construction.
 */
package com.evvimex.baymot.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView
		implements View.OnFocusChangeListener, View.OnTouchListener,
		TextChangeWatcher.TextChangeListener {
	private Drawable clearDrawable;
	private ClearListener clearListener;
	/**
	 * Caller's touch listener; setOnTouchListener stores it here instead of registering it, and
	 * onTouch forwards only touches outside the icon area to it.
	 */
	private OnTouchListener touchListener;
	private OnFocusChangeListener focusListener;

	public void setListener(ClearListener listener) {
		clearListener = listener;
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initClearButton();
	}

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		initClearButton();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClearButton();
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		touchListener = l;
	}

	/**
	 * Keeps the caller's listener for onFocusChange to call after the icon update, so the view's
	 * own registration stays in place.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener f) {
		focusListener = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		// Hit test for the icon strip at the right edge: with width 400, right padding 10 and a 48
		// px icon, x above 342 counts. Touches there are always consumed; the text clears only on
		// ACTION_UP.
		if ((getCompoundDrawables()[2] != null)
				&& (event.getX() > getWidth() - getPaddingRight()
						- clearDrawable.getIntrinsicWidth())) {
			// touch on the clear icon empties the field
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
		} else if (touchListener != null)
			handled = touchListener.onTouch(v, event);
		else
			handled = false;
		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			setClearIconVisible(StringUtils.isNotEmpty(getText()));
		else
			setClearIconVisible(false);

		if (focusListener != null)
			focusListener.onFocusChange(v, hasFocus);
	}

	private void initClearButton()

	{
		// A right drawable given in XML becomes the icon; otherwise the system ic_clear resource
		// is looked up, and presence_offline is used when that lookup returns 0.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			int drawableId = getResources().getIdentifier("ic_clear",
					"drawable", "android");
			if (drawableId == 0)
				drawableId = android.R.drawable.presence_offline;

			clearDrawable = getResources().getDrawable(drawableId);
		}
		// Bounds must be set because setCompoundDrawables draws with the drawable's current
		// bounds, unlike the intrinsic-bounds variant.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());

		setClearIconVisible(false);

		// These calls go to super because this class's own overrides only store the listener.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);

		addTextChangedListener(new TextChangeWatcher(this, this));
	}

	private void setClearIconVisible(boolean visible) {
		Drawable drawableRight = visible ? clearDrawable : null;

		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], drawableRight,
				getCompoundDrawables()[3]);
	}

	@Override
	public final void onTextChange(String text) {
		// An unfocused field keeps the icon hidden, as onFocusChange does.
		if (isFocused()) {
			setClearIconVisible(StringUtils.isNotEmpty(text));
		}
	}

	public static interface ClearListener {
	}
}
