/*
 * Runs pull-to-refresh from onTouchEvent. The header is measured once and hidden by a negative top
 * padding equal to its height. A downward drag from the top of the list shrinks that padding at
 * half the finger distance. Releasing past the full header height enters the refreshing state,
 * which lasts until the caller calls onRefreshComplete. Every event is still passed on to
 * ListView.
 */
package com.jalvirel.injuries.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.util.DateUtils;

/**
 * ListView with a pull-down header (release past its height → OnRefresh) and a
 * "加载更多" footer (tap → OnLoadMore). Both are non-selectable, so rows start at position 1.
 */
public class RefreshListView extends ListView {
	/**
	 * Finger movement is divided by this value. For example, with a 60 px header, a 120 px drag
	 * just reaches the release point.
	 */
	private static final int RATIO = 2;

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	private View headView, footView;
	private View headProgress;
	private TextView headTips, headLastUpdated, footText;
	private int headHeight;
	private float startY;
	private boolean tracking, refreshing, releaseToRefresh;
	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, null);
		headProgress = headView.findViewById(R.id.head_progressBar);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// An unspecified spec yields the header's natural height before layout, which all the
		// padding arithmetic depends on.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(spec, spec);
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.loadmore, null);
		footText = (TextView) footView.findViewById(R.id.load_more_tv);
		footView.findViewById(R.id.load_more_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadMoreListener != null) {
					// The loading text stays until onLoadMoreDisMiss resets it. Without a
					// listener, a tap does nothing.
					footText.setText("正在加载…");
					loadMoreListener.OnLoadMore();
				}
			}
		});
		addFooterView(footView, null, false);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headProgress.setVisibility(View.GONE);
		headTips.setText("下拉刷新");
		headLastUpdated.setText("最近更新：" + DateUtils.getCurrentDate());
		setHeadPadding(-headHeight);
	}

	public void onLoadMoreDisMiss() {
		footText.setText("加载更多");
	}

	/** Removes the "加载更多" footer; further calls do nothing. */
	public void removeFootView() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(footView);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, drag handling is skipped and the header stays fully shown.
		if (!refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = atTop();
				startY = ev.getY();
				releaseToRefresh = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts tracking once it reaches the top, measured
				// from that point rather than from the touch-down.
				if (!tracking && atTop()) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking) {
					int dy = (int) ((ev.getY() - startY) / RATIO);
					if (dy > 0) {
						// With an 80 px header, a 100 px drag gives dy 50 and padding -30 and
						// keeps "下拉刷新". A 160 px drag gives dy 80 and padding 0 and switches to
						// "松开刷新".
						releaseToRefresh = dy >= headHeight;
						headTips.setText(releaseToRefresh ? "松开刷新" : "下拉刷新");
						setHeadPadding(dy - headHeight);
						setSelection(0);
					} else {
						releaseToRefresh = false;
						setHeadPadding(-headHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only an ACTION_UP past the threshold triggers a refresh. A cancel just hides the
				// header again.
				if (tracking && releaseToRefresh && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setHeadPadding(0);
					headProgress.setVisibility(View.VISIBLE);
					headTips.setText("正在刷新…");
					if (refreshListener != null) {
						refreshListener.OnRefresh();
					}
				} else {
					setHeadPadding(-headHeight);
				}
				tracking = false;
				releaseToRefresh = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// The list counts as at the top when position 0 is first visible and the first child's top
		// is not above the list's top padding, or when there are no children.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}
}
