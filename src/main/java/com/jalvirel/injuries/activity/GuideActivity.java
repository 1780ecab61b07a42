/*
 * Shows the first-run guide as four pages in a ViewPager. All four page views are inflated once in
 * onCreate and kept in a list. The pager adapter adds them to the pager and removes them again as
 * the user swipes. A button on the fourth page starts MainActivity and closes the guide.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvirel.injuries.MainActivity;
import com.jalvirel.injuries.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: four swipeable pages. The button on the last page opens MainActivity.
 */
public class GuideActivity extends Activity {
	private ViewPager viewPager;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The pages are built once; the adapter reuses these same View objects rather than
		// inflating new ones.
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		// The last page is kept in its own variable so its button can be wired before the page is
		// added.
		View last = inflater.inflate(R.layout.what_new_four, null);
		views.add(last);
		last.findViewById(R.id.btn_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing means Back from MainActivity does not return to the guide.
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is the view itself, so identity is the right test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A View can have only one parent, so adding it again relies on destroyItem having
				// removed it earlier.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
