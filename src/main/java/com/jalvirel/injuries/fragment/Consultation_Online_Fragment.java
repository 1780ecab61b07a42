/*
 * Shows a single centred button that opens ChatActivity for online consultation, with
 * ReplyPersonID set to "-1".
 */
package com.jalvirel.injuries.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvirel.injuries.activity.ChatActivity;

/**
 * 在线咨询：一个按钮，进入与咨询平台的对话（ReplyPersonID "-1"）。
 */
public class Consultation_Online_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is built in code, so no layout resource is needed.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER);
		Button button = new Button(getActivity());
		button.setText("在线咨询");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The value is passed as the string "-1", not as a number.
				intent.putExtra("ReplyPersonID", "-1");
				startActivity(intent);
			}
		});
		layout.addView(button);
		return layout;
	}
}
