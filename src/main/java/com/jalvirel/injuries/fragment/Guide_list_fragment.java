/*
 * Shows a ListView of eight generated rows through Guide_lList_Adapter, each a map with the single
 * key "ceshi". The rows are built when the view is created, and tapping a row does nothing.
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
import com.jalvirel.injuries.adapter.Guide_lList_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Guide_list_fragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Created once in onCreate and filled again in each initView call, so it outlives rebuilt
	 * views.
	 */
	private List<Map<String, Object>> list;
	private Guide_lList_Adapter adapter;
	
	private final String TAG = "Guide_list_fragment";
	
	public Guide_list_fragment()
	{
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "Guide_list_fragment执行onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Guide_list_fragment执行onCreate");
		list = new ArrayList<Map<String,Object>>();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "Guide_list_fragment执行onCreateView");
		View v = inflater.inflate(R.layout.guide_list_fragment, null);
		listView = (ListView) v.findViewById(R.id.lv_list_guide);
		initView();
		return v;
		
	}
	private  void initView() {
		listView.setOnItemClickListener(this);
		// The adapter gets the same list object that the loop below fills.
		adapter = new Guide_lList_Adapter(getActivity(), list);
		listView.setAdapter(adapter);
		list.clear(); // the rows an earlier view of this fragment added
		for (int i = 0; i < 8; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// For i from 0 to 7, the value is "测试0" to "测试7".
			map.put("ceshi","测试"+i);
			list.add(map);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		
	}
}
