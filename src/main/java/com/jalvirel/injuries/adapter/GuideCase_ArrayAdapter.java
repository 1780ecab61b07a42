package com.jalvirel.injuries.adapter;

import android.content.Context;

import java.util.List;

/**
 * Guide list with section tags; behaves like LawCase_ArrayAdapter.
 */
public class GuideCase_ArrayAdapter extends LawCase_ArrayAdapter {

	public GuideCase_ArrayAdapter(Context context, List<String> rows, List<String> tags) {
		super(context, rows, tags);
	}
}
