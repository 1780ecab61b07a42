/*
 * Feeds an image grid in which each row is a map whose "ImgUrl" value is loaded by the Universal
 * Image Loader singleton with the app-wide MyApplication.options. Cells are recycled through
 * convertView, and a null list shows an empty grid.
 */
package com.jalvirel.injuries.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 服务产品备选图片网格，数据项 "ImgUrl"（完整地址）、"ImgName"；点击由 GridView 处理。
 */
public class ChoiseImgAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mData;

	public ChoiseImgAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when one is given; otherwise inflates a new one from
		// choiseimg_item.
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.choiseimg_item, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_choiseimg_item);
		// String.valueOf turns a missing "ImgUrl" into the string "null" rather than a null
		// reference.
		ImageLoader.getInstance().displayImage(String.valueOf(mData.get(position).get("ImgUrl")),
				img, MyApplication.options);
		return convertView;
	}
}
