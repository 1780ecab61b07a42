// Stand-in for the handmark PullToRefresh library's PullToRefreshBase. Here it is a ScrollView
// (one child) that calls the listener once when, with the content scrolled to the top, a touch
// is dragged down by at least PULL_DP dp and released; onRefreshComplete() allows the next one.
// A downward drag at the top is taken from the children, so it never ends in a click.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public abstract class PullToRefreshBase<T extends View> extends ScrollView {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static final int PULL_DP = 60;

	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float startY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			startY = getScrollY() == 0 ? ev.getY() : -1;
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startY >= 0
				&& ev.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop())
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			startY = getScrollY() == 0 ? ev.getY() : -1;
		boolean pulled = action == MotionEvent.ACTION_UP && startY >= 0 && getScrollY() == 0
				&& ev.getY() - startY >= PULL_DP * getResources().getDisplayMetrics().density;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			startY = -1;
		boolean handled = super.onTouchEvent(ev);
		if (pulled && !refreshing && listener != null) {
			refreshing = true;
			listener.onRefresh(this);
		}
		return handled || action == MotionEvent.ACTION_DOWN;
	}
}
