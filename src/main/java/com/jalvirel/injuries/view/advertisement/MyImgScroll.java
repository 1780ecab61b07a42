/*
 * Makes a ViewPager loop through caller-supplied views, with one dot per page. start wires
 * everything together: it cancels any pending advance, inflates one dot layout per view into
 * dotContainer, installs an adapter that hands out the given views themselves, and adds a page
 * listener that repaints the dots through showDot. The mNext runnable moves forward one page,
 * wrapping after the last, and reposts itself every mScrollTime ms on mHandler. While the list is
 * non-empty, the cycle ends only when stopTimer removes that post.
 */
package com.jalvirel.injuries.view.advertisement;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：每隔 scrollTime 毫秒翻到下一页（末页后回到首页），底部圆点跟随当前页。
 */
public class MyImgScroll extends ViewPager {
	private List<View> mViews;
	private List<View> mDots = new ArrayList<View>();
	private int mScrollTime;
	private int mFocusedRes, mNormalRes;
	private Handler mHandler = new Handler();
	private Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// An unset or empty list ends the cycle here without reposting and without a modulo by
			// zero.
			if (mViews != null && mViews.size() > 0) {
				// Wraps around: with 3 views, page 2 goes to (2+1) % 3 = 0, and the smooth-scroll
				// flag animates the move.
				setCurrentItem((getCurrentItem() + 1) % mViews.size(), true);
				mHandler.postDelayed(this, mScrollTime);
			}
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Activity act, List<View> views, int scrollTime, LinearLayout dotContainer,
			int dotLayoutRes, int dotViewId, int focusedDotRes, int normalDotRes) {
		// Calling start again first removes the old post, so a second call does not add a second
		// cycle.
		stopTimer();
		mViews = views;
		mScrollTime = scrollTime;
		mFocusedRes = focusedDotRes;
		mNormalRes = normalDotRes;
		mDots.clear();
		dotContainer.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View item = act.getLayoutInflater().inflate(dotLayoutRes, dotContainer, false);
			dotContainer.addView(item);
			// Keeps the inner view of each dot; showDot relies on index i in mDots matching page
			// i.
			mDots.add(item.findViewById(dotViewId));
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = mViews.get(position);
				// A view still attached to another parent, e.g. from an earlier adapter, is
				// detached first, because addView rejects a child that already has a parent.
				if (v.getParent() != null)
					((ViewGroup) v.getParent()).removeView(v);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		setCurrentItem(0);
		// Marks the first dot directly rather than waiting for the page listener.
		showDot(0);
		// A scrollTime of zero or less shows the pages without any automatic advance.
		if (scrollTime > 0)
			mHandler.postDelayed(mNext, scrollTime);
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setBackgroundResource(i == position ? mFocusedRes : mNormalRes);
		}
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mNext);
	}
}
