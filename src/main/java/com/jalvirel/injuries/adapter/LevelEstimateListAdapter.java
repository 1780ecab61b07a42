/*
 * Binds LevelEstimateBean records to item_level_estimate_list rows showing the bill id, status
 * name, remark and creation time, reusing inflated rows through a tag-held holder. A pay-submit
 * button appears only for status code "02". Clicks on it are forwarded, with the view and row
 * position, to the listener set through setOnItemButtonClickListener.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LevelEstimateBean;

import java.util.List;

public class LevelEstimateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LevelEstimateBean> mData;
	private OnItemButtonClickListener mOnItemButtonClickListener;

	public LevelEstimateListAdapter(Context pContext, List<LevelEstimateBean> pData) {
		this.mContext = pContext;
		// Kept by reference; the adapter always reads the caller's current list.
		this.mData = pData;
	}

	public int getCount() {
		return this.mData.size();
	}

	public Object getItem(int pPosition) {
		return this.mData.get(pPosition);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setOnItemButtonClickListener(OnItemButtonClickListener pOnItemButtonClickListener) {
		this.mOnItemButtonClickListener = pOnItemButtonClickListener;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ValueHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this.mContext, R.layout.item_level_estimate_list, null);
			holder = new ValueHolder();
			holder.tvBillID = (TextView) convertView.findViewById(R.id.tv_billlid);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_CreateDateTime = (TextView) convertView.findViewById(R.id.tv_createdatetime);
			holder.btnPaySubmit = (Button) convertView.findViewById(R.id.btn_pay_submit);
			convertView.setTag(holder);
		} else {
			holder = (ValueHolder) convertView.getTag();
		}
		// The bean is fetched once and reused for every field on this row.
		LevelEstimateBean pLevelEstimateBean = this.mData.get(position);
		holder.tvBillID.setText(pLevelEstimateBean.getBillID());
		holder.tvState.setText(pLevelEstimateBean.getStatusName());
		holder.tvContent.setText(pLevelEstimateBean.getRemark());
		holder.tv_CreateDateTime.setText(pLevelEstimateBean.getCreateDateTime());

		// Only "02" shows the button. The else branch hides it, so a recycled row may keep an old
		// listener, but only while that listener is not visible.
		if (pLevelEstimateBean.getStatusCode().equals("02")) {
			holder.btnPaySubmit.setVisibility(View.VISIBLE);
			holder.btnPaySubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is read at click time, so one registered after binding still
					// receives clicks.
					if (mOnItemButtonClickListener != null) {
						mOnItemButtonClickListener.onButtonClick(v, position);
					}
				}
			});
		} else {
			holder.btnPaySubmit.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ValueHolder {
		private TextView tvBillID;
		private TextView tvState;
		private TextView tvContent;
		private TextView tv_CreateDateTime;
		private Button btnPaySubmit;

		public ValueHolder() {

		}
	}

	/**
	 * Receives the tapped button and the row position, which indexes this adapter's list.
	 */
	public static abstract interface OnItemButtonClickListener {
		public abstract void onButtonClick(View view, final int position);
	}
}
