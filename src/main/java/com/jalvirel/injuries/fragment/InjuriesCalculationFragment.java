/*
 * Shows three tabbed calculator pages in R.id.fragment_container and keeps the title bar's area
 * name in step with the stored binding. The area name is read from the "BindAreaName" preference.
 * When it is empty at view creation, task checks it every 2 seconds on the main thread, shows it
 * once it appears, and sends message 1 so handlerStop removes the pending re-post. Tab clicks
 * recolor the three tab headers and swap the container's page through the activity's
 * FragmentManager. The location button opens AreaLoc_Chose_Activity, whose returned name is shown
 * and passed by locArea into the visible tab page.
 */
package com.jalvirel.injuries.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.BuyCalActivity;

public class InjuriesCalculationFragment extends Fragment implements View.OnClickListener {

	// The variables for initialize view and fragment
	private Fragment exFragment, reFragment, leFragment;
	/**
	 * Set in initView from the activity's support FragmentManager. The tab cases of onClick use
	 * it, so they rely on onCreateView having run first.
	 */
	private FragmentManager manager;
	/**
	 * Each tab click overwrites this with a new transaction and commits it in the same case, so
	 * nothing carries over between clicks.
	 */
	private FragmentTransaction transaction;
	private TextView exTextView, reTextView, leTextView, rhghtView;
	private LinearLayout layout_estimate, layout_regional, layout_lelvel,
			btnLoc;
	private ImageView leftbtnbuy;

	private static final String TAG = "InjuriesCalculationFragment";
    private SharedPreferences sp;

	// Used for handler related objects
	private final Handler handler = new Handler();

	/**
	 * Built on the thread that creates the fragment, the main thread, which is the same thread
	 * handler posts task to. Message 1 is therefore handled only after the current run of task
	 * returns, when its re-post is already queued for removeCallbacks to catch.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handlerStop = new Handler() {
		@Override
		// 当有消息发送出来的时候就执行Handler的这个方法
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 区域名已取得，停止轮询
			case 1:
				handler.removeCallbacks(task);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 每2秒轮询一次绑定的区域名，取得后显示并停止轮询
	 */
	private final Runnable task = new Runnable() {
		public void run() {
            // sp is assigned in onCreateView before the first post, so it is set whenever task
            // runs.
            String BindAreaName = sp.getString("BindAreaName", "");
			if (BindAreaName != null && !"".equals(BindAreaName)) {
				rhghtView.setText(BindAreaName);

				Message message = new Message();
				message.what = 1;
				handlerStop.sendMessage(message);
			}
			// This re-post happens even after a name is found. Polling ends because message 1
			// removes it, or with the view (onDestroyView).
			handler.postDelayed(this, 2000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i("InjuriesCalculationFragment", "InjuriesCalculationFragment is oncreate");

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Get the UI view
		View view = inflater.inflate(R.layout.activity_injuries_calculation,
				null);

		// Setting the left buy button as the activity need
		leftbtnbuy = (ImageView) view.findViewById(R.id.title_leftbuy);
		leftbtnbuy.setVisibility(View.VISIBLE);
		leftbtnbuy.setOnClickListener(this);

		// Setting the title as the activity need
		rhghtView = (TextView) view.findViewById(R.id.title_area);

        // Injuries_Guide_Fragment opens the same preference file and reads the same "BindAreaName"
        // key.
        sp = getActivity().getSharedPreferences("", Activity.MODE_PRIVATE);// Set preference name null
		String cityName = sp.getString("BindAreaName", "");

		if (cityName != null && !"".equals(cityName)) {
			rhghtView.setText(cityName);
		} else {
			// post queues the first check for the next loop turn instead of running it now; later
			// checks follow every 2000 ms.
			handler.post(task);
		}

		// Setting the right location button as the activity need
		btnLoc = (LinearLayout) view.findViewById(R.id.title_loc);
		btnLoc.setVisibility(View.VISIBLE);
		btnLoc.setOnClickListener(this);

		// Get page contents
		layout_estimate = (LinearLayout) view
				.findViewById(R.id.ll_estimate);
		layout_regional = (LinearLayout) view
				.findViewById(R.id.ll_regional);
		layout_lelvel = (LinearLayout) view.findViewById(R.id.ll_lelvel);

		// Get text view contents
		exTextView = (TextView) view.findViewById(R.id.rb_estimate);
		reTextView = (TextView) view.findViewById(R.id.rb_regional);
		leTextView = (TextView) view.findViewById(R.id.rb_lelvel);

		initView();

		return view;
	}

	@Override
	public void onDestroyView() {
		// The polling reads this view, so it ends with it; onCreateView starts it again.
		handler.removeCallbacks(task);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			boolean isConflict = savedInstanceState.getBoolean("isConflict",
					false);
			if (!isConflict) {
				super.onActivityCreated(savedInstanceState);
			}
		} else {
			super.onActivityCreated(savedInstanceState);
		}
	}

	/**
	 * Initialize the Fragment
	 */
	private void initView() {

		// Setup the Fragment
		exFragment = new Extimate_Fragment();
		// Together with exFragment above, three new tab fragments are made on every view creation,
		// so each recreated view starts with fresh tab instances.
		reFragment = new Regional_Fragment();
		leFragment = new HurtGrade_Fragment();
		layout_estimate.setOnClickListener(this);
		layout_regional.setOnClickListener(this);
		layout_lelvel.setOnClickListener(this);

        // Initialize the application's first view "Extimate" Fragment; replace also removes the tab
		// an earlier view of this fragment left in the activity's manager
		manager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragment_container, exFragment);
		transaction.commit();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_estimate:
			// Each tab case gives the chosen header BLUE with WHITE text and the other two WHITE
			// with GRAY text.
			layout_estimate.setBackgroundColor(BLUE);
			exTextView.setTextColor(WHITE);
			layout_regional.setBackgroundColor(WHITE);
			reTextView.setTextColor(GRAY);
			layout_lelvel.setBackgroundColor(WHITE);
			leTextView.setTextColor(GRAY);
			// When the tab is already added, the transaction stays empty and the commit changes
			// nothing.
			transaction = manager.beginTransaction();
			if (!exFragment.isAdded()) // already showing: replacing it with itself would detach its view
				transaction.replace(R.id.fragment_container, exFragment);
			transaction.commit();
			break;
		case R.id.ll_regional:
			layout_estimate.setBackgroundColor(WHITE);
			exTextView.setTextColor(GRAY);
			layout_regional.setBackgroundColor(BLUE);
			reTextView.setTextColor(WHITE);
			layout_lelvel.setBackgroundColor(WHITE);
			leTextView.setTextColor(GRAY);
			transaction = manager.beginTransaction();
			if (!reFragment.isAdded()) // already showing: replacing it with itself would detach its view
				transaction.replace(R.id.fragment_container, reFragment);
			transaction.commit();
			break;
		case R.id.ll_lelvel:
			layout_estimate.setBackgroundColor(WHITE);
			exTextView.setTextColor(GRAY);
			layout_regional.setBackgroundColor(WHITE);
			reTextView.setTextColor(GRAY);
			layout_lelvel.setBackgroundColor(BLUE);
			leTextView.setTextColor(WHITE);
			transaction = manager.beginTransaction();
			if (!leFragment.isAdded()) // already showing: replacing it with itself would detach its view
				transaction.replace(R.id.fragment_container, leFragment);
			transaction.commit();
			break;
		case R.id.title_leftbuy:
			Intent intent = new Intent(getActivity(), BuyCalActivity.class);
			startActivity(intent);
			break;
		case R.id.title_loc:
			Intent locintent = new Intent(getActivity(),
					AreaLoc_Chose_Activity.class);
			// Request code 0 is not checked on return; onActivityResult acts on the result code
			// alone.
			startActivityForResult(locintent, 0);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is acted on. With it, data must be non-null, since getStringExtra is
		// called on it directly.
		if (resultCode == 1) {

			String city = data.getStringExtra("areaName");

			if (city != null && !"".equals(city)) {

				rhghtView.setText(city);
				// The title is set first, then locArea copies the name into whichever tab page is
				// current.
				locArea(city);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据区域名，判断当前fragment中,有没有与地域名相关的内容，如果有就置上区域名,没有则不用理会
	 * 
	 * @param areaName
	 *            区域名称
	 */
	private void locArea(String areaName) {
		// Finds the page now in the container and matches its class by full name. The text view is
		// looked up through the activity's whole view tree, so the first view with that id
		// anywhere in the activity is used. The name is written only when it differs: old "" and
		// new "B" sets "B", while old "A" and new "A" leaves it. A HurtGrade_Fragment page matches
		// neither name and is left as it is.
		Fragment frTmp = getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);

		if (frTmp != null) {
			String className = frTmp.getClass().getName();

			if (className
					.equals("com.jalvirel.injuries.fragment.Extimate_Fragment")) {

				TextView tv_areatmp = (TextView) frTmp
						.getActivity().findViewById(R.id.tv_area_estimate);

				if (tv_areatmp != null) {
					String oldareaname = tv_areatmp.getText().toString();

					if (oldareaname.equals("") || oldareaname == null) {

						if (!"".equals(areaName) && areaName != null) {
							tv_areatmp.setText(areaName);
						}
					} else {

						if (!oldareaname.equals(areaName)) {
							tv_areatmp.setText(areaName);
						}
					}
				}

			} else if (className
					.equals("com.jalvirel.injuries.fragment.Regional_Fragment")) {

				TextView tv_areatmp = (TextView) frTmp
						.getActivity().findViewById(R.id.tv_area_regional);

				if (tv_areatmp != null) {
					String oldareaname = tv_areatmp.getText().toString();

					if (oldareaname.equals("") || oldareaname == null) {

						if ("".equals(areaName) || areaName == null) {
							// pass
						} else {
							tv_areatmp.setText(areaName);
						}
					} else {
						if (oldareaname.equals(areaName)) {
							// pass
						} else {
							tv_areatmp.setText(areaName);
						}
					}

				}
			}
		}
	}

	/**
	 * BLUE marks the selected tab's background, WHITE the unselected backgrounds and the selected
	 * text, and GRAY the unselected text. Six-digit codes parse with full opacity.
	 */
	private static final int BLUE = Color.parseColor("#1e90ff");
	private static final int WHITE = Color.parseColor("#ffffff");
	private static final int GRAY = Color.parseColor("#3D3D3D");
}
