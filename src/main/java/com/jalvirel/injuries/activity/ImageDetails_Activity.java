/*
 * Shows one image full screen; tapping the image closes the screen. When flag is "1", the "images"
 * extra is a relative path and gets Constants.weburl in front of it; otherwise the extra is used
 * as given.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;

/**
 * 聊天图片大图：flag 为 "1"（收到的图片）时 images 是相对路径，前面加 weburl；点击关闭。
 */
public class ImageDetails_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_pager_image);
		String url = getIntent().getStringExtra("images");
		if ("1".equals(getIntent().getStringExtra("flag")))
			url = Constants.weburl + url;
		findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Reuses the pager's loader on the window's root view, because this layout has the same
		// image and loading ids as a pager page.
		ImagePagerActivity.display(url, getWindow().getDecorView());
	}
}
