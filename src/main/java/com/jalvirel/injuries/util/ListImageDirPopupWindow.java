/*
 * Shows the image folders as a focusable popup list. Each row shows the folder's first image from
 * local storage, its name and its count followed by 张. A tap hands the chosen folder to the
 * registered listener. The caller's list is kept by reference and read on every adapter call, so
 * rows reflect that same list object.
 */
package com.jalvirel.injuries.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片文件夹列表弹窗，点一行回调 selected(floder)。
 */
public class ListImageDirPopupWindow extends PopupWindow {
	private List<ImageFloder> mDatas;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	public ListImageDirPopupWindow(View contentView, int width, int height, List<ImageFloder> datas) {
		// The final true makes the popup focusable, so it receives key events such as back.
		super(contentView, width, height, true);
		mDatas = datas;
		// A background drawable, here a fully transparent one, is set so that touches outside the
		// popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		final Context context = contentView.getContext();
		ListView listView = (ListView) contentView.findViewById(R.id.lv_popup_list);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Object getItem(int position) {
				return mDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(context, R.layout.popup_list_item, null);
				ImageFloder floder = mDatas.get(position);
				ImageLoader.getInstance().displayImage("file://" + floder.getFirstImagePath(),
						(ImageView) convertView.findViewById(R.id.img_popup_item_image));
				((TextView) convertView.findViewById(R.id.tv_popup_item_name)).setText(floder.getName());
				((TextView) convertView.findViewById(R.id.tv_popup_item_count)).setText(floder.getCount() + "张");
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks that happen before setOnImageDirSelected is called are ignored.
				if (mImageDirSelected != null)
					mImageDirSelected.selected(mDatas.get(position));
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}
}
