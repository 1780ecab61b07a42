/*
 * Adapts a list of maps to single-line text rows in guide_list_item, showing each map's "ceshi2"
 * value. Row views are reused, with the TextView found once and kept in a holder tag.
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

public class Insurance_list_adapter2 extends BaseAdapter {
	private List<Map<String, Object>> list2 =new ArrayList<Map<String,Object>>();
	private Context mContext;
	public Insurance_list_adapter2 (Context context,List<Map<String, Object>> list){
		this.mContext=context;
		// The caller's list reference is stored directly, so this adapter reads whatever that list
		// holds at bind time.
		this.list2=list;	
	}

	@Override
	public int getCount() {

		return list2.size();
	}

	@Override
	public Object getItem(int position) {
	
		// The position is returned instead of the map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup group) {
		
		holderView holder;
		if (converView==null) {
			holder = new holderView();
			
			converView = LayoutInflater.from(mContext).inflate(R.layout.guide_list_item, null);
			holder.textView = (TextView) converView.findViewById(R.id.tv_guide_list);
			
			converView.setTag(holder);	
		} else {
			
		// Reused rows carry their holder in the tag that was set when they were inflated.
		holder = (holderView) converView.getTag();
		}
		
		// Requires a non-null "ceshi2" entry in every map; a missing one makes toString() throw
		// NullPointerException.
		holder.textView.setText(list2.get(position).get("ceshi2").toString());
		return converView;
	}
   private class holderView {

	private TextView textView;
	
}
}
