/*
 * Lets the user pick an area within a city and returns the choice to the calling activity.
 * initView reads the city ID from the intent and builds mData, adds a "全市" (whole city) entry
 * first, then appends the city's sub-areas from MyDatabase. If there are no sub-areas, it closes
 * at once with empty values; otherwise MyAdapter lists mData. A tap returns areaID and areaName
 * with result code 1.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.SortModel;
import com.jalvirel.injuries.db.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class CityList_Chose_Activity extends Activity  {

	private MyAdapter adapter;
	private ListView mListView;
	private TextView titleView;
	private ImageView leftback;
	/**
	 * Shared by initView, getCityData, the click listener and MyAdapter. Index 0 is always the
	 * whole-city entry and sub-areas follow in cursor order.
	 */
	private List<SortModel> mData;
	private MyDatabase myDatabase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist_choose_activity);
		initView();	
	}
	
	private void initView() 
	{
		myDatabase = new MyDatabase(this);
		mData = new ArrayList<SortModel>();
		// The whole-city entry reuses the incoming city ID as its area ID.
		String cityID = getIntent().getStringExtra("CityID");
		SortModel sortModel = new SortModel();
		sortModel.setAreaID(cityID);
		sortModel.setAreaname("全市");
		mData.add(sortModel);
		getCityData(cityID);
		// A size of 1 means only the whole-city entry exists, for example when the query found no
		// rows or threw. The caller then gets empty strings instead of a one-item list.
		if (mData == null || mData.size() == 1) 
		{
			Intent data = new Intent();
			data.putExtra("areaID", "");
			data.putExtra("areaName", "");
			setResult(1, data);
			finish();
		}
		else
		{
			adapter = new MyAdapter(this);
			mListView = (ListView) findViewById(R.id.lv_mycitylist);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					Intent data = new Intent();
					String areaID ="";
					String areaName = "";
					// Row 0 stores the whole-city label, so the city's real name is taken from the
					// "CityName" extra instead.
					if (position == 0) {
						 areaID = mData.get(position).getAreaID();
						 areaName = getIntent().getStringExtra("CityName");
					}else {
						 areaID = mData.get(position).getAreaID();
						 areaName = mData.get(position).getAreaname();
					}
					data.putExtra("areaID", areaID);
					data.putExtra("areaName", areaName);
					setResult(1, data);
					finish();
				}
			});
			titleView = (TextView)findViewById(R.id.title_text);	
			titleView.setText("选择区域");
			leftback = (ImageView)findViewById(R.id.title_leftback);
			leftback.setVisibility(View.VISIBLE);
			leftback.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		}

	}
	
	/**
	 * Column 0 of each row is read as the area ID and column 1 as its name. Each row is read
	 * before moveToNext, so reading starts at the cursor's current position. An exception is only
	 * printed, and mData keeps the rows added before it.
	 */
	private void getCityData(String cityID) 
	{
		try 
		{
			Cursor cProvinces = myDatabase.getArea(cityID);
			int provinceCount = cProvinces.getCount();
			for (int i = 0; i < provinceCount; i++)
			{
				SortModel model = new SortModel();	
				model.setAreaname(cProvinces.getString(1));
				model.setAreaID(cProvinces.getString(0));
				
				mData.add(model);
				cProvinces.moveToNext();
			}
			cProvinces.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public class MyAdapter extends BaseAdapter
	{

		Context mContext;
		
		public MyAdapter(Context context) 
		{
			mContext = context;
		}
		
		@Override
		public int getCount() 
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the SortModel; getView reads mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows carry their holderView in the tag, so findViewById runs only when a
			// row is first inflated.
			holderView holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, null);
				holder = new holderView();				
				holder.tvcityName = (TextView) convertView.findViewById(R.id.tv_cityName);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (holderView) convertView.getTag();
			}

			holder.tvcityName.setText(mData.get(position).getAreaname());
			return convertView;
		}
		class holderView
		{
			TextView tvcityName;
		}
	}
	
}
