/*
 * Displays a ListView through Law_Case_Adapter over a list of maps filled with eight fixed test
 * rows, logging its attach, create and create-view steps; item taps are received but do nothing.
 */
package com.jalvirel.injuries.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.Law_Case_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Law_Case_Fragment extends Fragment implements AdapterView.OnItemClickListener {
	private final String TAG = "Guide_list_fragment";

	private Law_Case_Adapter adapter;
	private List<Map<String, Object>> list;
	private ListView listView;

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "Guide_list_fragment执行onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Guide_list_fragment执行onCreate");
		// Created once per fragment instance, so a recreated view reuses this list and initView
		// refills it.
		list = new ArrayList<Map<String, Object>>();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "Guide_list_fragment执行onCreateView");
		View view = inflater.inflate(R.layout.guide_list_fragment, null);

		listView = (ListView) view.findViewById(R.id.lv_list_guide);

		initView();

		return view;
	}

	private void initView() {

		listView.setOnItemClickListener(this);

		// The adapter receives the list before it is filled; rows are added to that same list
		// object afterwards.
		adapter = new Law_Case_Adapter(getActivity(), list);
		listView.setAdapter(adapter);

		// Adds eight rows under the key "ceshi", numbered 测试10 through 测试17, in place of those an
		// earlier view of this fragment added.
		list.clear();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ceshi", "测试" + (i + 10));
			list.add(map);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}
}
