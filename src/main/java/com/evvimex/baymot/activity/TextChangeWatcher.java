/*
 * Adapts TextWatcher to a one-method listener: each onTextChanged call passes the whole new text
 * as a String, and the before and after callbacks do nothing.
 */
package com.evvimex.baymot.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class TextChangeWatcher implements TextWatcher {
	private final EditText editText;
	private final TextChangeListener listener;

	public TextChangeWatcher(EditText editText, TextChangeListener textChangeListener) {
		this.editText = editText;
		listener = textChangeListener;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// s holds the full text after the change, not just the edited span.
		listener.onTextChange(s.toString());
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	public static interface TextChangeListener {
		public abstract void onTextChange(String text);
	}
}
