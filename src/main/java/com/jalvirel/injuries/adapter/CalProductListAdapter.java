/*
 * Lists products using the parent adapter's rows, with a different row layout and image id, and
 * adds a buy button to each row. Taps on the button go to an optional listener together with the
 * row position.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerProductBean;

import java.util.List;

/**
 * 计算次数商品列表，每行一个"购买"按钮。
 */
public class CalProductListAdapter extends LawerProductListAdapter {
	/**
	 * Null until set; taps on the buy button do nothing until then.
	 */
	private OnItemButtonClickListener mListener;

	public static interface OnItemButtonClickListener {
		void onButtonClick(View view, int position);
	}

	public CalProductListAdapter(Context mContext, List<LawerProductBean> mData) {
		super(mContext, mData, R.layout.item_cal_product_list, R.id.img_calproductheader);
	}

	public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		view = super.getView(position, view, parent);
		// Rows are recycled, so the listener is set again on each call. This keeps the captured
		// position matching the row now shown.
		view.findViewById(R.id.btn_buy_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onButtonClick(v, position);
			}
		});
		return view;
	}
}
