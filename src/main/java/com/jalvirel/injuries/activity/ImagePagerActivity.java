/*
 * Pages through a comma-separated list of image addresses in a ViewPager, starting at a given
 * index. Each page inflates item_pager_image and loads its picture through the static display
 * method. display shows the page's progress bar while the picture loads and hides it when loading
 * succeeds or fails. ImageDetails_Activity uses the same method for a single image.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片浏览：ALL_IMAGE 为逗号分隔的图片地址，从 IMAGE_POSITION 开始左右滑动。
 */
public class ImagePagerActivity extends Activity {
	private ViewPager pager;
	private String[] images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		String all = getIntent().getStringExtra("ALL_IMAGE");
		// A null or empty extra gives zero pages. Otherwise "a.jpg,b.jpg" gives two pages, a.jpg
		// and b.jpg.
		images = all == null || all.equals("") ? new String[0] : all.split(",");
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// The start page is set after the adapter exists and defaults to page 0 when the extra is
		// absent.
		pager.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION", 0));
	}

	/** Shows the picture at uri in a page of item_pager_image, with its spinner while it loads. */
	static void display(String uri, View page) {
		// The spinner is found in the same page as the image, so each page controls only its own
		// spinner.
		final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
		// The shared options show default_avatar while loading and on failure, and cache the
		// result.
		ImageLoader.getInstance().displayImage(uri, (ImageView) page.findViewById(R.id.image), MyApplication.options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}
				});
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count follows the array that onCreate filled in, so it is zero for an empty
			// list.
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated against the container for its layout parameters but not
			// attached. It is added explicitly below, and the view is returned as the page's key.
			View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			display(images[position], page);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}
}
