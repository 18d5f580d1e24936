// A password EditText with a show toggle.
package cn.dalribex.yu2le_301.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The password starts hidden. A tap on the eye icon on the right shows it in plain text, and a
 * second tap hides it again. The icon is dimmed while the password is hidden.
 */
public class ShowPassWordEditView extends EditText {

	private Drawable mToggleDrawable;
	private boolean mShown = false;

	public ShowPassWordEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mToggleDrawable = context.getDrawable(android.R.drawable.ic_menu_view).mutate();
		int size = getLineHeight();
		mToggleDrawable.setBounds(0, 0, size, size);
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], mToggleDrawable, d[3]);
		showPassword(false);
	}

	private void showPassword(boolean show) {
		mShown = show;
		setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		mToggleDrawable.setAlpha(show ? 255 : 110);
		// Keeps the cursor at the end of the text after the switch.
		setSelection(length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			showPassword(!mShown);
		}
		return super.onTouchEvent(event);
	}
}
