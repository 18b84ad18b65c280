/*
 * Only afterTextChanged acts: the clear button is set INVISIBLE for empty text, keeping its space
 * in the layout, and VISIBLE otherwise.
 */
package cn.eltelio.dbm;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/** The nickname field: its clear button shows only while there is text. */
final class NickTextWatcher implements TextWatcher {
	private final NickActivity activity;

	NickTextWatcher(NickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
	}
}
