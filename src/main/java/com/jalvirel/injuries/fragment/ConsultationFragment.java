/*
 * Shows a two-tab consultation screen. The view sets up a title bar and a radio group, then fills
 * the fragment_consult container with the lawyer list. Each change of the checked radio button
 * replaces the container's content with one of two child fragments that initView creates. All
 * transactions go through the activity's support fragment manager, which onCreate stores before
 * onCreateView runs initView.
 */
package com.jalvirel.injuries.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvirel.injuries.R;

/**功能：咨询界面
 * 初始化控件后，默认显示律师咨询fragment;
 * 单选按钮选中项改变时切换为律师咨询或在线咨询fragment.
 * */
public class ConsultationFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup radioGroup;
	private TextView titleView;
	private ImageView btnLeft;
	
	private Fragment lawyerFragment;
	private Fragment onlineFragment;
	private FragmentTransaction transaction;
	private FragmentManager manager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// This is the hosting activity's manager, not a child manager, so the container's
		// fragments are tracked at activity level and outlive this fragment's view.
		manager = getActivity().getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_consultation, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.Radiogroup_consult);
		titleView = (TextView) view.findViewById(R.id.title_text);
		btnLeft = (ImageView) view.findViewById(R.id.title_leftimg);
		btnLeft.setVisibility(View.VISIBLE);
		titleView.setText("咨询");
		radioGroup.setOnCheckedChangeListener(this);
		
		initView();
		
		return view;
	}
	
	private void initView() {
		
		lawyerFragment = new Consultation_Lawyer_Fragment();
		onlineFragment = new Consultation_Online_Fragment();
		
		// Only the lawyer list is shown at first. Replace also removes the list an earlier view of
		// this screen left in the activity's manager. This local transaction shadows the field.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragment_consult, lawyerFragment);
		transaction.commit();
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkid) {

		// Ids other than the two buttons are ignored, so the container keeps whatever it shows.
		switch (checkid) {
		case R.id.rb_lawyer:
			// The same two instances are swapped back and forth. A re-added lawyer fragment keeps
			// its field values, so its view is rebuilt from the list it already holds rather than
			// from a new fetch.
			transaction = manager.beginTransaction();
			transaction.replace(R.id.fragment_consult, lawyerFragment);
			transaction.commit();
			break;
		case R.id.rb_online:
			transaction = manager.beginTransaction();
			transaction.replace(R.id.fragment_consult, onlineFragment);
			transaction.commit();
			break;

		default:
			break;
		}
	}
}
