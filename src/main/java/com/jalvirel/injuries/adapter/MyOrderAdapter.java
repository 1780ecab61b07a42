/*
 * Renders OrderBean records as rows showing an image, order number, amount, order type, state
 * name, name and creation time, and routes payment from them. getView recycles rows through a
 * ValueHolder stored as the view tag and shows the pay button only for orders whose state ID is 0.
 * A pay tap opens TelConsultActivity2 for consultation orders and OrderPay_Activity for any other
 * type, passing the order number and the amount as a string.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.OrderPay_Activity;
import com.jalvirel.injuries.activity.TelConsultActivity2;
import com.jalvirel.injuries.bean.OrderBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderBean> mData;
	private ImageLoader imageLoader;

	public MyOrderAdapter(Context mContext, List<OrderBean> mData) {
		this.mContext = mContext;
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
		if (view == null) {
			// The layout is inflated only when no recycled row is offered; the child lookups are
			// cached in the holder so later binds skip findViewById.
			view = View.inflate(mContext, R.layout.myorder_list_item, null);
			holder = new ValueHolder();
			holder.headimg = (ImageView) view.findViewById(R.id.img_myorder);
			holder.tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
			holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
			holder.tv_ordertype = (TextView) view.findViewById(R.id.tv_ordertype);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_createdatetime = (TextView) view.findViewById(R.id.tv_createdatetime);
			holder.btn_pay = (Button) view.findViewById(R.id.btn_pay);
			holder.btn_finish = (Button) view.findViewById(R.id.btn_finish);
			view.setTag(holder);
		} else {
			holder = (ValueHolder) view.getTag();
		}
		// The URL is built before the checks but is used only when the path is present, non-empty
		// and not the text "null" in any letter case; for example, "NULL" falls back to the
		// default avatar.
		String headurl = Constants.weburl + mData.get(position).getImgPath();
		if (mData.get(position).getImgPath() != null && !mData.get(position).getImgPath().equals("") && !mData.get(position).getImgPath().toLowerCase().equals("null")) {
			imageLoader.displayImage(headurl, holder.headimg, MyApplication.options);
		} else {
			holder.headimg.setImageResource(R.drawable.default_avatar);
		}
		holder.tv_orderno.setText(mData.get(position).getOrderNo());
		// String.valueOf turns the amount into text, the same form later passed as the Amount
		// extra.
		holder.tv_amount.setText(String.valueOf(mData.get(position).getAmount()));
		holder.tv_ordertype.setText(mData.get(position).getOrderType());
		holder.tv_state.setText(mData.get(position).getStateName());
		holder.tv_name.setText(mData.get(position).getLawName());
		holder.tv_createdatetime.setText(mData.get(position).getCreateDateTime());

		// Visibility is set in both branches because a recycled row may come from a payable order;
		// state ID 0 is the only case that shows the pay button.
		if (mData.get(position).getStateID() == 0) {
			holder.btn_pay.setVisibility(View.VISIBLE);
		} else {
			holder.btn_pay.setVisibility(View.GONE);
		}

		// The listener is registered again on every bind and reads mData at click time, so the
		// screen it opens matches the row's current record.
		holder.btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order type is compared with the literal consultation-order label; any other
				// value goes to the generic payment screen. A null order type makes this equals
				// call throw.
				if (mData.get(position).getOrderType().equals("咨询订单")) {
					Intent telIntent = new Intent(mContext,TelConsultActivity2.class);
					// Only the consultation screen receives getLawID() under the key "LawId"; both
					// screens get "OrderNo" and the amount as a string under "Amount".
					telIntent.putExtra("LawId", mData.get(position).getLawID());
					telIntent.putExtra("OrderNo", mData.get(position).getOrderNo());
					telIntent.putExtra("Amount", String.valueOf(mData.get(position).getAmount()));
					mContext.startActivity(telIntent);
				} else {
					Intent orderpayIntent = new Intent(mContext,OrderPay_Activity.class);
					orderpayIntent.putExtra("OrderNo", mData.get(position).getOrderNo());
					orderpayIntent.putExtra("Amount", String.valueOf(mData.get(position).getAmount()));
					mContext.startActivity(orderpayIntent);
				}
			}
		});
		holder.btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}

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
	}
}
