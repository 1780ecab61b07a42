/*
 * Binds a list of MyMayCustomerBean records to list rows, one row per record. Each row shows an
 * avatar loaded from Constants.weburl plus the record's image path, the content text, the login
 * ID, the creation time and a call button. Rows are recycled through a ValueHolder stored as the
 * view tag. The call button dials the row's login ID as a phone number.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.MyMayCustomerBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMayCustomerAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyMayCustomerBean> mData;
	private ImageLoader imageLoader;

	public MyMayCustomerAdapter(Context mContext, List<MyMayCustomerBean> mData) {
		this.mContext = mContext;
		// The list is kept by reference, so later edits to the caller's list show up on the next
		// redraw after notifyDataSetChanged.
		this.mData = mData;
		imageLoader = ImageLoader.getInstance();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ValueHolder holder = null;
		// A null view means there is no recycled row to reuse, so the layout is inflated and its
		// child views are looked up once and cached in the holder.
		if (view == null) {
			view = View.inflate(mContext, R.layout.mymaycustomer_list_item, null);
			holder = new ValueHolder();
			holder.headimg = (ImageView) view.findViewById(R.id.img_myorder);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_tel = (TextView) view.findViewById(R.id.tv_tel);
			holder.tv_createdatetime = (TextView) view.findViewById(R.id.tv_createdatetime);
			holder.btn_tel = (Button) view.findViewById(R.id.btn_tel);
			view.setTag(holder);
		} else {
			holder = (ValueHolder) view.getTag();
		}
		String headurl = Constants.weburl + mData.get(position).getImgPath();
		// A null or empty path shows the default avatar; setting it explicitly also replaces any
		// image left on a recycled row.
		if (mData.get(position).getImgPath() != null && !mData.get(position).getImgPath().equals("")) {
			imageLoader.displayImage(headurl, holder.headimg, MyApplication.options);
		} else {
			holder.headimg.setImageResource(R.drawable.default_avatar);
		}
		holder.tv_content.setText(mData.get(position).getMContent());
		holder.tv_tel.setText(mData.get(position).getLoginID());
		holder.tv_createdatetime.setText(mData.get(position).getCreateDateTime());
		// A new listener is set on every bind so a click reads the record at this row's position,
		// not the position the recycled view was first built for.
		holder.btn_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = mData.get(position).getLoginID();
				// ACTION_CALL with a tel: URI places the call directly instead of opening the
				// dialer; for example, login ID 12345 becomes tel:12345.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	public class ValueHolder {
		private ImageView headimg;
		private TextView tv_content;
		private TextView tv_tel;
		private TextView tv_createdatetime;
		private Button btn_tel;
	}
}
