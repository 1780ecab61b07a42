/*
 * Shows one image full screen under the shared title bar, loading it with Universal Image Loader
 * from the "image" intent extra. onCreate builds the layout in code, inflates title_view into it,
 * wires the back arrow to finish() and then starts the load. options must be built before
 * displayImage uses it.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 
 *展示图片
 * 
 */
public class SuchImage_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 options = new DisplayImageOptions.Builder()					//创建存储位图配置
			.showImageOnLoading(R.drawable.addphoto)	//加载、地址为空或失败时都显示这张图
			.showImageForEmptyUri(R.drawable.addphoto)
			.showImageOnFail(R.drawable.addphoto)
			.cacheInMemory(true) 
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0)) //圆角半径为0
			.build(); //完成配置参数的创建
		final String image =getIntent().getStringExtra("image");
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(topLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// 自定义标题栏
		View title = new View(this);
		// title_view has to be added to the content view before the findViewById calls below, or
		// they would return null.
		title = getLayoutInflater().inflate(R.layout.title_view, null);
		topLayout.addView(title);

		ImageView backImg = new ImageView(this);
		backImg = (ImageView) findViewById(R.id.title_leftback);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SuchImage_Activity.this.finish();
			}
		});
		
		TextView titleText = new TextView(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("示例图片");
		ImageView mainView =new ImageView(this);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		topLayout.addView(mainView);
		// A null or empty extra, a pending load and a failed load all show the addphoto drawable.
		// ImageLoader must already hold a configuration, or this call throws.
		ImageLoader.getInstance().displayImage(image, mainView, options);
	}
	private DisplayImageOptions options;//配置类
	
}
