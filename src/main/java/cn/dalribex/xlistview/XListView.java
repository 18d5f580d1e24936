package cn.dalribex.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;

/**
 * The header is the list item at position 0. Its height follows a pull down at the top of the
 * list; a release past the height of its text calls onRefresh, and the header stays open until
 * stopRefresh. The footer, once setPullLoadEnable(true), calls onLoadMore when it is tapped or
 * when a scroll stops at the end of a list longer than the screen; stopLoadMore allows the next
 * call. Header and footer are not selectable, so item clicks give positions 1..n for the rows.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** What the list asks of its screen. */
	public interface IXListViewListener {
		/** The header was pulled down and released. */
		void onRefresh();

		/** The footer asks for more rows. */
		void onLoadMore();
	}

	/** A pull moves the header by this fraction of the finger's way. */
	private static final float PULL_RATIO = 0.5f;

	private IXListViewListener mListener;
	/** Its height is the pull's. It sits in the header row, as a ListView measures a row of height 0 as its content. */
	private LinearLayout mHeader;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/** The height of the header's text; a pull past it arms a refresh. */
	private int mHeaderContentHeight;
	private TextView mFooterText;
	private boolean mPullRefreshing = false;
	private boolean mPullLoadEnable = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);
		mHeaderContentHeight = (int) (60 * density);

		// The header's text sits at its bottom, so a growing pull reveals it from below.
		LinearLayout headerRow = new LinearLayout(context);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerRow.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.setMinimumHeight(mHeaderContentHeight);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderTime = new TextView(context);
		headerContent.addView(mHeaderHint);
		headerContent.addView(mHeaderTime);
		mHeader.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		addHeaderView(headerRow, null, false);

		// The footer's text is hidden (and the footer has no height) while loading is disabled.
		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setText(R.string.xlistview_footer_hint_normal);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Shows the footer and lets it call onLoadMore, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Closes the header after a refresh. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** Ends a load, so the footer may call onLoadMore again. */
	public void stopLoadMore() {
		mPullLoading = false;
	}

	/** Sets the header's text about the last refresh. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Sets the footer's text. */
	public void setFootText(String text) {
		mFooterText.setText(text);
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mPullLoading && !mPullRefreshing && mListener != null) {
			mPullLoading = true;
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The down may have gone to a row, so the first move here starts the pull.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY * PULL_RATIO));
				if (!mPullRefreshing) {
					mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight
							? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				setSelection(0);
			}
			break;
		default: // up or cancel
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				if (!mPullRefreshing && getHeaderHeight() > mHeaderContentHeight && mListener != null) {
					mPullRefreshing = true;
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mListener.onRefresh();
				}
				setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that stops with the footer in sight asks for more; a list that fits the screen
		// (its header row still in sight) loads more only by a tap on the footer.
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
