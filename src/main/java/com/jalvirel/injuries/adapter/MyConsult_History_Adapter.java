/*
 * Shows the consultation history, one row per ReplyPersonBean, with the replier's name, an
 * unread-count badge, the question or content text, a formatted date and an avatar. The list
 * starts empty and is replaced wholesale through setData, and rows are recycled through a
 * ViewHolder cached in each view's tag.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.ReplyPersonBean;
import com.jalvirel.injuries.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyConsult_History_Adapter extends BaseAdapter {
	private Context mContext;
	private List<ReplyPersonBean> mData;
	protected ImageLoader imageLoader;

	public MyConsult_History_Adapter(Context context) {
		this.mContext = context;
		// Starts empty, so getCount returns 0 until setData is called.
		this.mData = new ArrayList<ReplyPersonBean>();
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		private TextView lawView;
		private ImageView imageView;
		private TextView contentView;
		private TextView dateView, msgCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.collection_history_item, null);
			holder.lawView = (TextView) convertView
					.findViewById(R.id.tv_item_law);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_chat_content);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.tv_chat_date);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_chat_head);
			holder.msgCount = (TextView) convertView
					.findViewById(R.id.tv_chat_msgCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lawView.setText(mData.get(position).getReplyPersonName());
		// The badge is hidden when the count is "" or "0"; any other string, for example "3", is
		// shown exactly as given.
		if ("".equals(mData.get(position).getMCount())
				|| "0".equals(mData.get(position).getMCount())) {
			holder.msgCount.setVisibility(View.GONE);
		} else {
			holder.msgCount.setText(mData.get(position).getMCount());
			holder.msgCount.setVisibility(View.VISIBLE);
		}
		String strContent = mData.get(position).getQuestion();
		String d1 = mData.get(position).getCreateDateTime();
		// An empty question falls back to the content field. With no creation time the text is
		// set and the date is left blank.
		if (strContent == null || "".equals(strContent)) {
			if (d1 == null || "".equals(d1)) {
				holder.contentView.setText(mData.get(position).getContent());
				holder.dateView.setText("");
			} else {
				holder.contentView.setText(mData.get(position).getContent());
				// Only a non-empty creation time is passed to DateUtils.getDateToString.
				holder.dateView.setText(DateUtils.getDateToString(d1));
			}
		} else {
			if (d1 == null || "".equals(d1)) {
				holder.contentView.setText(strContent);
				holder.dateView.setText("");
			} else {
				holder.contentView.setText(strContent);
				holder.dateView.setText(DateUtils.getDateToString(d1));
			}
		}
		String ImgPath = mData.get(position).getImgPath();
		// A null or empty image path shows the app icon; otherwise the path is prefixed with
		// Constants.weburl and loaded with the shared display options.
		if(ImgPath == null || "".equals(ImgPath)){
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		} else {
			imageLoader.displayImage(Constants.weburl+mData.get(position).getImgPath(), holder.imageView, MyApplication.options);
		}
		return convertView;
	}

	public void setData(List<ReplyPersonBean> mData) {
		// Keeps the given list by reference rather than copying it, then redraws the list.
		this.mData = mData;
		notifyDataSetChanged();
	}
}
