/*
 * Backs a ListView with a list of WorkReminderBean, filling each row's name and date texts, and
 * uses the position as the item id. SetData stores the caller's list itself rather than a copy and
 * notifies the view. Later changes to that list therefore show only after another notify.
 */
package com.jalvirel.injuries.workremind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirel.injuries.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of work reminders (name and date), in list order.
 */
public class WorkAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 until SetData is called.
	 */
	private List<WorkReminderBean> mData = new ArrayList<WorkReminderBean>();

	public WorkAdapter(Context context) {
		this.mContext = context;
	}

	public void SetData(List<WorkReminderBean> data) {
		this.mData = data;
		notifyDataSetChanged();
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
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.worklist_item, null);
		WorkReminderBean bean = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_workName)).setText(bean.getWorkName());
		((TextView) convertView.findViewById(R.id.tv_workDate)).setText(bean.getWorkDate());
		return convertView;
	}
}
