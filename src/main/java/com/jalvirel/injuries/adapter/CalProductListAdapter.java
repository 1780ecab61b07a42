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
import com.jalvirel.injuries.bean.LawerProductBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 计算次数商品列表，每行一个"购买"按钮。
 */
public class CalProductListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LawerProductBean> mData;
	private OnItemButtonClickListener mListener;

	public static interface OnItemButtonClickListener {
		void onButtonClick(View view, int position);
	}

	public CalProductListAdapter(Context mContext, List<LawerProductBean> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
		mListener = listener;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ValueHolder holder;
		if (view == null) {
			view = View.inflate(mContext, R.layout.item_cal_product_list, null);
			holder = new ValueHolder();
			holder.img = (ImageView) view.findViewById(R.id.img_calproductheader);
			holder.tv_productname = (TextView) view.findViewById(R.id.tv_productname);
			holder.tv_productprice = (TextView) view.findViewById(R.id.tv_productprice);
			holder.tv_typename = (TextView) view.findViewById(R.id.tv_typename);
			holder.btn_buy = (Button) view.findViewById(R.id.btn_buy_submit);
			view.setTag(holder);
		} else {
			holder = (ValueHolder) view.getTag();
		}
		LawerProductBean bean = mData.get(position);
		ImageLoader.getInstance().displayImage(Constants.weburl + "mobile/img/" + bean.getProductImg(),
				holder.img, MyApplication.options);
		holder.tv_productname.setText(bean.getProductName());
		holder.tv_productprice.setText(bean.getProductPrice() + "元");
		holder.tv_typename.setText(bean.getTypeName());
		holder.btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onButtonClick(v, position);
			}
		});
		return view;
	}

	private class ValueHolder {
		private ImageView img;
		private TextView tv_productname, tv_productprice, tv_typename;
		private Button btn_buy;
	}
}
