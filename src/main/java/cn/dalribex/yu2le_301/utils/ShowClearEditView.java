// An EditText with a button that clears it.
package cn.dalribex.yu2le_301.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Shows a clear icon on the right while the field holds text. A tap on the icon empties the field.
 */
public class ShowClearEditView extends EditText {

	private Drawable mClearDrawable;

	public ShowClearEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = getLineHeight();
		mClearDrawable.setBounds(0, 0, size, size);
		showClear(length() > 0);
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The super constructor sets text before mClearDrawable exists.
		if (mClearDrawable != null) {
			showClear(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
