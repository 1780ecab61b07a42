/*
 * Adapts a list of maps to single-line text rows in guide_list_item, showing the value stored
 * under "ceshi1" in each map. It recycles rows through a holder kept in the view tag, so
 * findViewById runs only when a row is first inflated.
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

public class Insurance_case_adapter1 extends BaseAdapter {
	private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	private Context mContext;

	public Insurance_case_adapter1(Context context,
			List<Map<String, Object>> list) {
		this.mContext = context;
		// The caller's list is kept by reference, and its size decides getCount.
		this.list1 = list;
	}

	@Override
	public int getCount() {

		return list1.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position rather than the map at that position.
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

			// A recycled row already carries its holder from the first inflation.
			holder = (holderView) converView.getTag();
		}

		// Each map must hold a non-null "ceshi1" entry, or toString() throws NullPointerException.
		holder.textView.setText(list1.get(position).get("ceshi1").toString());

		return converView;
	}

	private class holderView {

		private TextView textView;

	}
}
