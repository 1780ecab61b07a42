/*
 * Shows a list of labels and returns the chosen one to the calling activity. The label and its
 * matching level code go back in the result intent under configurable keys, together with a
 * configurable result code. The no-argument constructor sets up the injury-level list; subclasses
 * pass their own arrays and keys through the protected constructor.
 */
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
	/**
	 * Fixed at construction; names and levels are parallel arrays read by the same index.
	 */
	private final String title, nameKey, levelKey;
	private final String[] names, levels;
	private final int resultCode;

	/**
	 * Android creates activities through this no-argument constructor. It builds eleven rows,
	 * where the last label pairs with level "0", and returns them with result code 4.
	 */
	public ChoiseGSDJ_Activity() {
		this("伤残等级", new String[] { "一级", "二级", "三级", "四级", "五级", "六级", "七级", "八级",
				"九级", "十级", "因工死亡" }, new String[] { "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "10", "0" }, "hurtName", "hurtLevel", 4);
	}

	/** A list of levels that returns resultCode with the picked label and level under the given keys. */
	protected ChoiseGSDJ_Activity(String title, String[] names, String[] levels, String nameKey,
			String levelKey, int resultCode) {
		// names and levels must be the same length. A tap reads both arrays at the tapped
		// position, so a shorter levels array would throw there.
		this.title = title;
		this.names = names;
		this.levels = levels;
		this.nameKey = nameKey;
		this.levelKey = levelKey;
		this.resultCode = resultCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choisegsdj_activity);
		((TextView) findViewById(R.id.title_text)).setText(title);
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
				R.id.tv_item_choise, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The same index is used in both arrays. For example, tapping row 10 returns
				// names[10] = "因工死亡" together with levels[10] = "0".
				data.putExtra(nameKey, names[position]);
				data.putExtra(levelKey, levels[position]);
				// The result code is the configured value, not RESULT_OK. Callers tell the pickers
				// apart by it: 4 here, 2 for the nursing-level subclass.
				setResult(resultCode, data);
				finish();
			}
		});
	}
}
