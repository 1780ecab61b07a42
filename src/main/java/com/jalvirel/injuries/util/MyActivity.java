/*
 * Acts as an invisible go-between. On first creation it starts ChoisePicActivity with how many
 * more images may be picked. It then turns the comma-separated paths that come back into a string
 * list and finishes.
 */
package com.jalvirel.injuries.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirel.injuries.activity.ChoisePicActivity;

import java.util.ArrayList;

/**
 * 选图中转：打开图库（最多 3 减去已选张数，至少 1 张），以结果码 22 返回 "listpath"（绝对路径）。
 */
public class MyActivity extends Activity {
	private static final int CHOOSE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance skips the launch, so a recreated activity does not open the picker a
		// second time.
		if (savedInstanceState != null)
			return;
		int num = 0;
		try {
			// A missing or non-numeric "num" counts as 0 already chosen. For example, num 2 allows
			// 1 more, and num 5 still allows 1.
			num = Integer.parseInt(getIntent().getStringExtra("num"));
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, ChoisePicActivity.class);
		intent.putExtra("num", String.valueOf(Math.max(1, 3 - num)));
		startActivityForResult(intent, CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String images = data == null ? null : data.getStringExtra("selectedimages");
		if (resultCode == RESULT_OK && images != null && !images.equals("")) {
			ArrayList<String> list = new ArrayList<String>();
			for (String path : images.split(","))
				list.add(path);
			Intent intent = new Intent();
			intent.putStringArrayListExtra("listpath", list);
			setResult(22, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
