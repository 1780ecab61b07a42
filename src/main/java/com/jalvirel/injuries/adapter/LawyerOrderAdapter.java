/*
 * Binds LawyerOrderBean records to myorder_list_item rows, reusing inflated rows through a
 * tag-held holder and loading each avatar through ImageLoader or a default drawable. The finish
 * button appears only for orders with state id 1 that belong to the logged-in lawyer. Tapping it
 * reports the row position to the callback set through setLawyerOrderAdapterCallBack, and the
 * owner then acts on that order.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawyerOrderBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LawyerOrderAdapter extends BaseAdapter {
	/**
	 * Null until the setter is called; finish taps before then are ignored.
	 */
	private LawyerOrderAdapterCallBack mLawyerOrderAdapterCallBack;
	private Context mContext;
	private List<LawyerOrderBean> mData;
	private ImageLoader imageLoader;

	public LawyerOrderAdapter(Context pContext, List<LawyerOrderBean> pData) {
		this.mContext = pContext;
		this.mData = pData;
		this.imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		return this.mData.size();
	}

	public Object getItem(int pPosition) {
		return this.mData.get(pPosition);
	}

	public long getItemId(int position) {
		// The position is used as the id, so ids change if the list is reordered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ValueHolder holder;
		// Rows are inflated only when no recycled view is supplied; reused rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(this.mContext, R.layout.myorder_list_item, null);
			holder = new ValueHolder();
			holder.headimg = (ImageView) convertView.findViewById(R.id.img_myorder);
			holder.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_ordertype = (TextView) convertView.findViewById(R.id.tv_ordertype);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_createdatetime = (TextView) convertView.findViewById(R.id.tv_createdatetime);
			holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			holder.btn_finish = (Button) convertView.findViewById(R.id.btn_finish);
			convertView.setTag(holder);
		} else {
			holder = (ValueHolder) convertView.getTag();
		}
		// With a null image path this text ends in "null", but it is used only when the path is
		// non-empty.
		String headurl = Constants.weburl + this.mData.get(position).getImgPath();
		if (this.mData.get(position).getImgPath() == null || this.mData.get(position).getImgPath().equals("")) {
			holder.headimg.setImageResource(R.drawable.default_avatar);
		} else {
			this.imageLoader.displayImage(headurl, holder.headimg, MyApplication.options);
		}

		holder.tv_orderno.setText(this.mData.get(position).getOrderNo());
		// The amount is converted to text with String.valueOf before display.
		holder.tv_amount.setText(String.valueOf(this.mData.get(position).getAmount()));
		holder.tv_ordertype.setText(this.mData.get(position).getOrderType());
		holder.tv_state.setText(this.mData.get(position).getStateName());
		holder.tv_name.setText(this.mData.get(position).getNickName());
		holder.tv_createdatetime.setText(this.mData.get(position).getCreateDateTime());

		// Because of short-circuiting, MyApplication.lawyerBean is read only for orders in state
		// 1. Both branches set visibility so a recycled row never keeps a stale visible button.
		if (this.mData.get(position).getStateID() == 1
				&& MyApplication.lawyerBean.getLawId().equals(this.mData.get(position).getLawID())) {
			holder.btn_finish.setVisibility(View.VISIBLE);
		} else {
			holder.btn_finish.setVisibility(View.GONE);
		}

		holder.btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Only the position is passed, so the callback must look the order up in the same list
		// this adapter displays.
		holder.btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLawyerOrderAdapterCallBack != null) {
					mLawyerOrderAdapterCallBack.finishOrder(position);
				}
			}
		});

		return convertView;
	}

	public void setLawyerOrderAdapterCallBack(LawyerOrderAdapterCallBack pLawyerOrderAdapterCallBack) {
		this.mLawyerOrderAdapterCallBack = pLawyerOrderAdapterCallBack;
	}

	/**
	 * Implemented by the owner to carry out the finish for the order at the given position.
	 */
	public interface LawyerOrderAdapterCallBack {
		public void finishOrder(final int position);
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	public class ValueHolder {
		private ImageView headimg;
		private TextView tv_orderno;
		private TextView tv_amount;
		private TextView tv_ordertype;
		private TextView tv_state;
		private TextView tv_name;
		private TextView tv_createdatetime;
		private Button btn_pay;
		private Button btn_finish;

		public ValueHolder() {
		}
	}
}
