// A horizontal ProgressBar that also draws a value.
package cn.dalribex.yu2le_301.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * The bar of a device row on Home. The caller clamps the bar to its range, and setTextProgress
 * gives the raw reading, which is drawn centred over the bar.
 */
public class MyProgressBar extends ProgressBar {

	private String mText = "";
	private Paint mPaint;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** Sets the reading to draw, e.g. 7.8f shows "7.8". */
	public void setTextProgress(float value) {
		mText = String.valueOf(value);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = (getWidth() - mPaint.measureText(mText)) / 2;
		float y = getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(mText, x, y, mPaint);
	}
}
