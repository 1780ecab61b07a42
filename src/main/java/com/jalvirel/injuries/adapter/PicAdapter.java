package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedList;
import java.util.List;

public class PicAdapter extends BaseAdapter {
	/**
	 * Holds full paths (directory + "/" + name) in the order they were ticked. A tap removes a
	 * path that is already present, so taps never add it twice.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * Shows a placeholder while loading, caches in memory and on disk, and fades each image in
	 * over 100 ms.
	 */
	public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no).cacheInMemory(true)
			.displayer(new FadeInBitmapDisplayer(100)).cacheOnDisc(true)
			.build();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context mContext;
	private List<String> mData;
	private String mDirPath;
	private LayoutInflater mInflater;

	public PicAdapter(Context context, List<String> mDatas, String dirPath) {
		mContext = context;
		mData = mDatas;
		mDirPath = dirPath;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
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
		final ViewHolder holder;
		final String url = mData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item, null);
			holder.mButton = (ImageButton) convertView
					.findViewById(R.id.id_item_select);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.id_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled cell still carries the previous file's bitmap, tick and tint, so all three
		// are reset to the unselected defaults before loading and set again below if this path is
		// ticked.
		holder.mImageView.setImageResource(R.drawable.pictures_no);
		holder.mButton.setImageResource(R.drawable.picture_unselected);
		imageLoader.displayImage("file://" + mDirPath + "/" + url,
				holder.mImageView, image_display_options);
		holder.mImageView.setColorFilter(null);

		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list and this cell's look change together. For example, tapping a.jpg in
				// /sdcard/DCIM adds "/sdcard/DCIM/a.jpg" and tints the cell, and a second tap
				// removes it and clears the tint.
				if (mSelectedImage.contains(mDirPath + "/" + url)) {
					mSelectedImage.remove(mDirPath + "/" + url);
					holder.mButton
							.setImageResource(R.drawable.picture_unselected);
					holder.mImageView.setColorFilter(null);
				} else {
					mSelectedImage.add(mDirPath + "/" + url);
					holder.mButton
							.setImageResource(R.drawable.pictures_selected);
					holder.mImageView.setColorFilter(Color
							.parseColor("#77000000"));
				}
			}
		});
		// This runs after the reset above, so a ticked path shown in a recycled cell gets the
		// selected icon and tint back.
		if (mSelectedImage.contains(mDirPath + "/" + url)) {
			holder.mButton.setImageResource(R.drawable.pictures_selected);
			holder.mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		ImageButton mButton;
	}
}
