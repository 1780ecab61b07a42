/*
 * Shows a menu of four rows. Clicks open the full assessment standard as a web page, a search
 * screen, or the online rating list; the online rating list needs a login first. The fourth row
 * places a phone call.
 */
package com.jalvirel.injuries.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.LevelEstimateListActivity;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.Search_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;

public class HurtGrade_Fragment extends Fragment implements View.OnClickListener{
	private RelativeLayout grade_reHurtLevel,grade_ZXonline,grade_reSearch, grade_ZXphone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.injuries_grade_fragment, null);
		grade_reHurtLevel = (RelativeLayout) v.findViewById(R.id.grade_reHurtLevel);							//伤残等级标准
		grade_ZXonline = (RelativeLayout) v.findViewById(R.id.grade_ZXonline);												//在线评级
		grade_reSearch = (RelativeLayout) v.findViewById(R.id.grade_reSearch);								//搜索
		grade_ZXphone = (RelativeLayout) v.findViewById(R.id.grade_ZXphone);								//咨询	
		grade_reHurtLevel.setOnClickListener(this);
		grade_reSearch.setOnClickListener(this);
		grade_ZXonline.setOnClickListener(this);
		grade_ZXphone.setOnClickListener(this);
		
		return v;
	
	}

	@Override
	public void onClick(View v) {
		// Each case replaces this intent with its own before starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.grade_reHurtLevel:
			
			intent = new Intent(getActivity(),
					WebViewActivity.class);
			// The page address is built from the shared base URL, and the page title and flag go
			// along as extras.
			intent.putExtra("url", Constants.weburl
					+ "/GSJDBZ.html");
			intent.putExtra("flag", "8");
			intent.putExtra("Title", "鉴定标准全文");
			startActivity(intent);
			
			break;
		case R.id.grade_reSearch:								
			 intent = new Intent(getActivity(),Search_Activity.class);
			 startActivity(intent);
			break;
		case R.id.grade_ZXonline:							
			// An empty login ID sends the user to the login screen instead of the rating list.
			if ("".equals(MyApplication.getLoginBean().getLoginID())){
				intent = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(intent);
			}
			else{
				intent = new Intent(getActivity(),
						LevelEstimateListActivity.class);
				intent.putExtra("ReplyPersonID", "-1");
				startActivity(intent);
			}
			
			break;
		case R.id.grade_ZXphone:								//咨询电话		
			// ACTION_CALL dials directly and needs the CALL_PHONE permission. Without it,
			// startActivity throws a SecurityException, which is caught here and reported with a
			// toast.
			try {
				intent = new Intent(
						Intent.ACTION_CALL, Uri
								.parse("tel:000-0000000"));
				startActivity(intent);
			}
			catch(Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getActivity(), "打电话权限被禁止，无法拨打电话", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	

}
