/*
 * Lists account transactions, one row per MyAccountListBean, showing the audit state, a remark
 * built from the action type, the type name, the amount and the time; rows are recycled through a
 * ValueHolder cached in each view's tag.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.MyAccountListBean;

import java.util.List;

public class MyAccountListAdapter extends BaseAdapter {
	private List<MyAccountListBean> mData;
	private Context mContext;

	public MyAccountListAdapter(Context context, List<MyAccountListBean> beans) {
		mContext = context;
		// The list is kept by reference, so the caller's later changes show after
		// notifyDataSetChanged.
		mData = beans;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters in this package, this one returns the bean itself rather than
		// the index.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ValueHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.myaccountlist_item,
					null);
			holder = new ValueHolder();
			holder.tv_statename = (TextView) convertView
					.findViewById(R.id.tv_statename);
			holder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			holder.tv_outtype = (TextView) convertView
					.findViewById(R.id.tv_outtype);
			holder.tv_outamount = (TextView) convertView
					.findViewById(R.id.tv_outamount);
			holder.tv_createdatetime = (TextView) convertView
					.findViewById(R.id.tv_createdatetime);
			convertView.setTag(holder);
		} else {
			holder = (ValueHolder) convertView.getTag();
		}
		String StateName;
		// A StateID of 0 shows the not-audited label; any other value shows audited.
		if (mData.get(position).getStateID() == 0) {
			StateName = "未审核";
		} else {
			StateName = "已审核";
		}
		holder.tv_statename.setText(StateName);
		String Remark = "";
		// ApplyCashOut rows show the tail of the card number and ZxIn rows the tail of the order
		// number; any other action type leaves the remark empty.
		if (mData.get(position).getActionType().equals("ApplyCashOut")) {
			String CardNo = mData.get(position).getCardNo();
			// A number longer than 4 characters is cut to its last 4, for example
			// "6222020012345678" becomes "5678"; shorter numbers are shown whole.
			if (CardNo.length() > 4) {
				CardNo = CardNo.substring(CardNo.length() - 4, CardNo.length());
			}
			Remark = "银行卡末尾4位:" + CardNo;
		} else if (mData.get(position).getActionType().equals("ZxIn")) {
			String OrderNo = mData.get(position).getOrderNo();
			if (OrderNo.length() > 4) {
				OrderNo = OrderNo.substring(OrderNo.length() - 4,
						OrderNo.length());
			}
			Remark = "订单号末尾4位:" + OrderNo;
		}
		holder.tv_remark.setText(Remark);
		holder.tv_outtype.setText(mData.get(position).getActionTypeName());
		// The amount is shown with the yuan unit character appended.
		holder.tv_outamount.setText(mData.get(position).getAmount() + "元");
		holder.tv_createdatetime.setText(mData.get(position)
				.getCreateDateTime());
		return convertView;
	}

	public class ValueHolder {
		private TextView tv_statename, tv_remark, tv_outtype, tv_outamount,
				tv_createdatetime;
	}
}
