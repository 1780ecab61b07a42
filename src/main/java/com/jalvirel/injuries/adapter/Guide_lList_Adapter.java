/*
 * Adapts a list of maps to single-line text rows in guide_list_item, one row per map, showing the
 * value under the "ceshi" key. Rows are recycled: the TextView lookup is stored in a holder tag on
 * first inflation and reused after that.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirel.injuries.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Guide_lList_Adapter extends BaseAdapter {
	private Context mContext;

	/**
	 * The constructor replaces this with the caller's list reference, so later changes to that
	 * list show after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public Guide_lList_Adapter(Context context,
			List<Map<String, Object>> values) {
		this.list = values;
		this.mContext = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the map stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {

		holderView holder;

		if (converView == null) {
			holder = new holderView();
			converView = LayoutInflater.from(mContext).inflate(
					R.layout.guide_list_item, null);
			holder.textView = (TextView) converView
					.findViewById(R.id.tv_guide_list);
			converView.setTag(holder);

		} else {

			holder = (holderView) converView.getTag();
		}

		// Each map needs a non-null value under "ceshi", because toString() on null throws
		// NullPointerException. Non-string values are shown through their toString().
		holder.textView.setText(list.get(position).get("ceshi").toString());

		return converView;
	}

	class holderView {
		private TextView textView;

	}

}
