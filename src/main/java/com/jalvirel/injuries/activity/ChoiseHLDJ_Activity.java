package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

/**
 * Picks a nursing level. Returns result code 2 with "huliName" and "huliLevel" ("1".."3", the
 * three care levels).
 */
public class ChoiseHLDJ_Activity extends Activity {
	private static final String[] NAMES = { "生活完全不能自理", "生活大部分不能自理", "生活部分不能自理" };
	private static final String[] LEVELS = { "1", "2", "3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choisegsdj_activity);
		((TextView) findViewById(R.id.title_text)).setText("护理等级");
		ImageView leftback = (ImageView) findViewById(R.id.title_leftback);
		leftback.setVisibility(View.VISIBLE);
		leftback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_choiseLev);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.choiselevel_activity_item,
				R.id.tv_item_choise, NAMES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("huliName", NAMES[position]);
				data.putExtra("huliLevel", LEVELS[position]);
				setResult(2, data);
				finish();
			}
		});
	}
}
