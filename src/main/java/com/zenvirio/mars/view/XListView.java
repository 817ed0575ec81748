/*
 * Extends ListView with a text header and footer it adds itself, turning drags into refresh
 * requests and bottom stops or footer taps into load-more requests for one IXListViewListener. The
 * refreshing and loading flags block repeat requests until the owner calls stopRefresh or
 * stopLoadMore. The list registers itself as its own scroll listener and passes events on to any
 * outside listener.
 */
package com.zenvirio.mars.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.DisplayUtils;

/**
 * A list with a pull-to-refresh header (its one header row) and a load-more footer. Pulling the
 * top down past the threshold and letting go calls onRefresh; with load-more on, tapping the
 * footer or coming to rest at the bottom calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private TextView headerText;
	private TextView footerText;
	/**
	 * Pull-to-refresh starts on and load-more starts off unless the owner changes them.
	 */
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no press is being tracked, and canPull fails until an ACTION_DOWN records a y.
	 */
	private float downY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, DisplayUtils.dpToPx(context, 12), 0, DisplayUtils.dpToPx(context, 12));
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is added as non-selectable, so it is always position 0; the row stays in
		// place even while its text is hidden.
		addHeaderView(header, null, false);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, DisplayUtils.dpToPx(context, 12), 0, DisplayUtils.dpToPx(context, 12));
		footerText.setText("加载更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// super is called because this class's own setOnScrollListener only stores an outside
		// listener.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			stopRefresh();
		}
	}

	/** Whether the list bounces when dragged past its ends. */
	public void setPullDownEnable(boolean enable) {
		setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Owners must call this after each onRefresh, because canPull refuses new pulls while
		// refreshing is true.
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		// Likewise, startLoadMore does nothing until loading is cleared here.
		loading = false;
		footerText.setText("加载更多");
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Installing the listener directly would replace this list's own listener and stop the
		// bottom load-more check.
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (canPull() && ev.getY() > downY) {
					headerText.setVisibility(View.VISIBLE);
					headerText.setText(pulledFar(ev) ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// At density 2 the threshold is 120 px: a press at y 100 and a lift at y 230 is
				// 130 px and refreshes, while a lift at y 200 only hides the header.
				if (canPull() && pulledFar(ev)) {
					refreshing = true;
					headerText.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (!refreshing) {
					headerText.setVisibility(View.GONE);
				}
				// This is cleared after the lift check, so the next gesture must begin with a new
				// ACTION_DOWN.
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canPull() {
		// getFirstVisiblePosition() == 0 means the header row is showing, so a pull counts only
		// from the top of the list.
		return pullRefreshEnable && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0;
	}

	private boolean pulledFar(MotionEvent ev) {
		return ev.getY() - downY > DisplayUtils.dpToPx(getContext(), 60);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer rows, so this fires when the footer row is
		// visible at rest.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
