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
 * Picks an injury level. Returns result code 4 with "hurtName" and "hurtLevel" ("0" = death,
 * "1".."10").
 */
public class ChoiseGSDJ_Activity extends Activity {
	private static final String[] NAMES = { "一级", "二级", "三级", "四级", "五级", "六级",
			"七级", "八级", "九级", "十级", "因工死亡" };
	private static final String[] LEVELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "0" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choisegsdj_activity);
		((TextView) findViewById(R.id.title_text)).setText("伤残等级");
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
				data.putExtra("hurtName", NAMES[position]);
				data.putExtra("hurtLevel", LEVELS[position]);
				setResult(4, data);
				finish();
			}
		});
	}
}
