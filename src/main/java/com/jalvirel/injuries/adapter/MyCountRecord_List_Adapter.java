/*
 * Shows a list of record titles, one row per MyCountRecord_List_Bean; the list starts empty and is
 * replaced through setData, and each row's single TextView is cached in a ViewHolder.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.MyCountRecord_List_Bean;

import java.util.ArrayList;
import java.util.List;

public class MyCountRecord_List_Adapter extends BaseAdapter {
	private Context mContext;
	private List<MyCountRecord_List_Bean> beans;
	
	public MyCountRecord_List_Adapter(Context mContext){
		this.mContext = mContext;
		this.beans = new ArrayList<MyCountRecord_List_Bean>();
	}
	
	@Override
	public int getCount() {
		return beans.size();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// Each row is inflated from count_list_activity with a null parent, and only its one
			// title view is kept.
			convertView = View.inflate(mContext, R.layout.count_list_activity, null);
			holder = new ViewHolder();
			holder.TvCount_his = (TextView) convertView.findViewById(R.id.tv_mycount_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.TvCount_his.setText(beans.get(position).getTitle());
		return convertView;
	}
	
	public void setData(List<MyCountRecord_List_Bean> mData){
		// Keeps the given list by reference, then redraws so getCount reflects the new size.
		this.beans = mData;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		private TextView TvCount_his;
	}
}
