/*
 * Shows a list of strings in which any entry also found in listTag becomes a non-clickable header
 * row. Headers use the group_list_item_tag layout and other entries use group_list_item. isEnabled
 * and getView apply the same membership test, so what looks like a header is exactly what cannot
 * be selected.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvirel.injuries.R;

import java.util.List;

public class LawCase_ArrayAdapter extends ArrayAdapter<String>
{
	private List<String> listTag;
	private Context mContext;
	
	public LawCase_ArrayAdapter(Context context,List<String> listReasons,List<String> listTags) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses the
		// superclass one.
		super(context, 0, listReasons);
		
		this.mContext=context;
		this.listTag=listTags;
	}

	@Override
	public boolean isEnabled(int position) {
		// contains compares with equals, so every entry whose text equals a tag, including
		// duplicates, is disabled.
		if (listTag.contains(getItem(position))) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		// convertView is ignored and a row is inflated fresh each call; both layouts must contain
		// group_list_item_text.
		if(listTag.contains(getItem(position))){

			view=LayoutInflater.from(mContext).inflate(R.layout.group_list_item_tag, null);
			
		}else{
			view=LayoutInflater.from(mContext).inflate(R.layout.group_list_item, null);
		}
		
		TextView textView = (TextView) view.findViewById(R.id.group_list_item_text);
		textView.setText(getItem(position));

		return view;
		
	}


}
