// Stand-in for the kankan wheel widget's WheelView: a vertical picker of its adapter's items.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows VISIBLE_ITEMS rows: the current item in the middle row, its neighbours above and below.
 * A vertical drag moves the current item by one for each row height dragged; a tap on a row
 * above or below the middle one makes that row's item current.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int CENTER_ROW = VISIBLE_ITEMS / 2;
	private static final int LINE_COLOR = 0xFF9A9A9A;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	// Item views reused between draws, one per row
	private View[] rowViews = new View[VISIBLE_ITEMS];
	private final Paint linePaint = new Paint();

	// Touch state
	private final int touchSlop;
	private float downY;
	private int downItem;
	private boolean dragging;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Unlike the library's WheelView, no data set observer is registered on the adapter, so
		// later changes to its items appear only when the view next draws or measures.
		this.viewAdapter = viewAdapter;
		rowViews = new View[VISIBLE_ITEMS];
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Indexes outside the adapter's items are ignored. There is no animation. */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Moves to index, kept within the items. */
	private void moveTo(int index) {
		int count = itemCount();
		if (count > 0) {
			setCurrentItem(Math.max(0, Math.min(count - 1, index)));
		}
	}

	private View rowView(int row, int index) {
		View view = viewAdapter.getItem(index, rowViews[row], null);
		rowViews[row] = view;
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int itemHeight = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < itemCount(); i++) {
			View view = rowView(CENTER_ROW, i);
			if (view != null) {
				view.measure(unspecified, unspecified);
				width = Math.max(width, view.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			}
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = Math.max(itemHeight * VISIBLE_ITEMS, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private int rowHeight() {
		return getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rowHeight = rowHeight();
		int width = getWidth();
		if (rowHeight <= 0 || width <= 0) {
			return;
		}
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = currentItem + row - CENTER_ROW;
			if (index < 0 || index >= itemCount()) {
				continue;
			}
			View view = rowView(row, index);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, rowHeight);
			canvas.save();
			canvas.translate(0, row * rowHeight);
			view.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the current item
		float top = CENTER_ROW * rowHeight;
		// The library also shades the outer rows and draws a centre drawable; this stub draws only
		// these two lines.
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + rowHeight, width, top + rowHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemCount() == 0 || rowHeight() <= 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float distance = downY - event.getY();
			if (Math.abs(distance) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Dragging up brings the next items into the middle
				moveTo(downItem + Math.round(distance / rowHeight()));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int row = (int) (event.getY() / rowHeight());
				// In the library a tap does not change the current item; it only reports the
				// tapped item to its click listeners, which this stub lacks.
				moveTo(currentItem + row - CENTER_ROW);
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
