/*
 * Adds a clear icon to an autocomplete text field and keeps it in the right compound-drawable slot
 * only while the field has focus and holds text. The text watcher and the focus change both
 * recompute that state through setClearIconVisible. onTouchEvent treats a finger lifted over the
 * icon's strip as a request to empty the field.
 */
package com.torbedor.found;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.torbedor.shejianmall.R;

/**
 * An AutoCompleteTextView with a clear icon at its right end, shown while it holds text and has
 * focus; touching the icon empties the field.
 */
public class ClearEditText extends AutoCompleteTextView {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.ic_delete);
		// The icon is 20 dp square, so at density 2 it is 40 by 40 pixels; setBounds is required
		// because setCompoundDrawables draws each drawable at its own bounds.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Left, top and bottom drawables set elsewhere are passed back unchanged; only the right
		// slot is replaced.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// getTotalPaddingRight includes the icon's width, so the hit strip runs from the
			// icon's left edge to the plain right padding; with width 400, padding 10 and a 40 px
			// icon, x must fall between 350 and 390.
			boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			if (onIcon) {
				// Emptying the text fires onTextChanged, which hides the icon again.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
