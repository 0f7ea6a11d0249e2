/*
 * Puts a header view above the first content child and drives it through a small state machine
 * from touch events. The header is added at index 0 with a negative top margin equal to its
 * measured height, so it sits just out of sight. onInterceptTouchEvent takes over a downward drag
 * that starts with the content at its top. onTouchEvent then moves the header's margin and flips
 * the label between the pull and release texts. On release the header either stays pinned and the
 * listener is called (REFRESHING), or slides back. Both touch methods share mLastMotionY. Leaving
 * REFRESHING happens only through onHeaderRefreshComplete.
 */
package org.selvotor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * A vertical layout around one list (or scroll view) that refreshes on a pull down from the
 * top. A header, hidden above the list, follows the finger; released far enough it shows
 * "Refreshing" and calls the OnHeaderRefreshListener, until onHeaderRefreshComplete (or
 * onHeaderRefreshCompleteOnLastUpdate, which also records the time) hides it again.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * These state values are only compared with each other.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private LinearLayout mHeaderView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private int mHeaderViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	/**
	 * Raw screen Y of the gesture's down event. Moves are measured from the down, not from the
	 * previous move.
	 */
	private int mLastMotionY;
	private int mTouchSlop;
	private boolean mFooterRefreshEnabled = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		mHeaderView = new LinearLayout(getContext());
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		// Ten density-independent pixels in device pixels; at density 2 this is 20 pixels above
		// and below the labels.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mHeaderView.setPadding(0, pad, 0, pad);

		mHeaderTextView = new TextView(getContext());
		mHeaderTextView.setGravity(Gravity.CENTER);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderView.addView(mHeaderTextView);

		mHeaderUpdateTextView = new TextView(getContext());
		mHeaderUpdateTextView.setGravity(Gravity.CENTER);
		mHeaderUpdateTextView.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderUpdateTextView);

		// The header is measured unconstrained before any layout so its height is known here. The
		// update line is GONE at this point, so the height covers the label and padding.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A margin equal to minus the height places the header exactly above the visible area.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	/**
	 * Records whether a pull-up (footer) refresh is wanted. This view has no footer, so it only
	 * refreshes on a pull down either way; the one caller turns it off.
	 */
	public void setOnfooterRefreshStatus(boolean enabled) {
		mFooterRefreshEnabled = enabled;
	}

	/** Hides the header after a refresh. */
	public void onHeaderRefreshComplete() {
		// Resetting the state to PULL_TO_REFRESH is what lets onTouchEvent and the intercept react
		// to touches again.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** Hides the header after a refresh and shows the time of this refresh on the next pull. */
	public void onHeaderRefreshCompleteOnLastUpdate() {
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
		mHeaderUpdateTextView.setText(getResources().getString(R.string.pull_to_refresh_updated_at, now));
		// Once shown, the update line stays visible for every later pull.
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Only a downward drag beyond the touch slop is taken, and only when no refresh is
			// running and the content shows its top. Returning true sends the rest of the gesture
			// to onTouchEvent. Upward drags and drags inside a scrolled list stay with the child.
			if (deltaY > mTouchSlop && mHeaderState != REFRESHING && isContentAtTop()) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches reaching this view are swallowed so the pinned header cannot
		// be dragged or hidden before a complete call.
		if (mHeaderState == REFRESHING) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claiming the down lets this view receive the rest of the gesture when no child
			// consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// the header moves at half the finger's speed
			int topMargin = Math.min(-mHeaderViewHeight + deltaY / 2, mHeaderViewHeight);
			// Height 100 and a 260 pixel drag give -100 + 130 = 30, kept below the cap of 100, so
			// the header shows fully plus 30 pixels of gap. A -50 drag gives -125, which the max
			// clamps to -100. The state test below uses the unclamped value.
			setHeaderTopMargin(Math.max(topMargin, -mHeaderViewHeight));
			// A margin of zero or more means the whole header is visible. The label is set only
			// when the state actually changes.
			if (topMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
				mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
				mHeaderState = RELEASE_TO_REFRESH;
			} else if (topMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
				mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
				mHeaderState = PULL_TO_REFRESH;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing with the header fully shown starts a refresh. Otherwise the header jumps
			// back out of sight with no animation.
			if (mHeaderState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void headerRefreshing() {
		// The state is set before the listener runs, so a listener that completes at once ends in
		// PULL_TO_REFRESH.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** True when the list (or scroll view) below the header shows its first row at the top. */
	private boolean isContentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child;
				// An empty list counts as being at the top.
				if (list.getChildCount() == 0) {
					return true;
				}
				// The first row must also sit no higher than the list's top padding, so a partly
				// scrolled first row does not count.
				return list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop();
			}
			if (child instanceof ScrollView) {
				return child.getScrollY() == 0;
			}
		}
		// The answer comes from the first AdapterView or ScrollView child. With neither present,
		// the content counts as at its top.
		return true;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the layout use the new margin.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}
}
