/*
 * Wraps one list in a vertical layout with a text header above and a text footer below, and moves
 * everything through the header's top margin alone: -headerHeight hides the header, 0 shows it,
 * and values down to -headerHeight - footerHeight slide the footer into view.
 * onInterceptTouchEvent takes over a drag once it passes the touch slop with the list at its top
 * or bottom, onTouchEvent then tracks the margin, and a release past the threshold sets refreshing
 * and calls the listener. While refreshing, every touch is swallowed until a complete method
 * resets.
 */
package com.lanvezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：唯一的子控件是列表。列表在顶部时下拉、在底部时上拉，
 * 拉过头部（或尾部）的高度再松开，即进入刷新状态并通知监听者；数据加载完后调用对应的Complete方法复位
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView header;
	private TextView footer;
	private int headerHeight;
	private int footerHeight;
	private AdapterView<?> adapterView;
	private int touchSlop;
	private float downY;
	private float lastY;
	private int pullState = PULL_NONE;
	private boolean refreshing;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = footerHeight = (int) (56 * getResources().getDisplayMetrics().density);
		header = newLabel("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to its height parks the header just above the visible area.
		params.topMargin = -headerHeight;
		addView(header, 0, params);
	}

	private TextView newLabel(String text) {
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xFF888888);
		label.setText(text);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several AdapterView children exist, the last one wins; with none, the list counts as
		// at the top and never at the bottom.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
			}
		}
		footer = newLabel("上拉加载更多");
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - downY;
			if (!refreshing && dy > touchSlop && isListAtTop()) {
				pullState = PULL_DOWN;
			} else if (!refreshing && -dy > touchSlop && isListAtBottom()) {
				pullState = PULL_UP;
			} else {
				break;
			}
			// Tracking restarts from the point of interception so the first margin step does not
			// include the slop.
			lastY = e.getY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			// Only half the finger movement is applied, e.g. with 112 px bars a 224 px pull down
			// moves the margin from -112 to 0, where the label switches to the release prompt.
			int margin = getHeaderMargin() + (int) ((e.getY() - lastY) / 2);
			lastY = e.getY();
			if (pullState == PULL_DOWN) {
				// The pull-down margin never goes below the hidden position and the pull-up margin
				// never above it, so the two directions cannot mix.
				setHeaderMargin(Math.max(-headerHeight, margin));
				header.setText(getHeaderMargin() >= 0 ? "松开后刷新" : "下拉刷新");
			} else if (pullState == PULL_UP) {
				setHeaderMargin(Math.min(-headerHeight, margin));
				footer.setText(getHeaderMargin() <= -headerHeight - footerHeight ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullState == PULL_DOWN && getHeaderMargin() >= 0) {
				headerRefreshing();
			} else if (pullState == PULL_UP && getHeaderMargin() <= -headerHeight - footerHeight) {
				footerRefreshing();
			} else {
				// A release short of the threshold snaps back to the hidden position.
				setHeaderMargin(-headerHeight);
			}
			pullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	private void headerRefreshing() {
		// The flag is set before the listener runs, so touches are ignored from here until
		// onHeaderRefreshComplete or onFooterRefreshComplete calls reset.
		refreshing = true;
		setHeaderMargin(0);
		header.setText("加载中...");
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		// Holding the margin at -headerHeight - footerHeight keeps the footer fully visible while
		// loading.
		setHeaderMargin(-headerHeight - footerHeight);
		footer.setText("加载中...");
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	private void reset() {
		refreshing = false;
		setHeaderMargin(-headerHeight);
		header.setText("下拉刷新");
		footer.setText("上拉加载更多");
	}

	private boolean isListAtTop() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is showing and its top is not above the list's top
		// padding.
		return adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean isListAtBottom() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return false;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	private int getHeaderMargin() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = margin;
		header.setLayoutParams(params);
	}
}
