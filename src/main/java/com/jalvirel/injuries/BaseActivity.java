/*
 * Base screen that inflates a shared layout with a title bar and a content container, and prepares
 * a spinner progress dialog for subclasses. Subclasses fill the container through addView and set
 * up the title bar through the two title helpers. Both helpers do nothing when the title bar is
 * absent.
 */
package com.jalvirel.injuries;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseActivity extends Activity{
	@SuppressWarnings("unused")
	private static final String TAG = "BaseActivity";
	
	protected ProgressDialog pd;
	
	/**导航布局*/
	protected RelativeLayout titleView = null;
	
	/**主布局*/
	protected LinearLayout mainView = null;
	
	/**
	 * Must run before addView or the title helpers, because it inflates base_activity and looks up
	 * titleView and mainView; until then both are null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.base_activity);

		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("处理中...");
		titleView = (RelativeLayout) findViewById(R.id.top);
		mainView = (LinearLayout) findViewById(R.id.main_view);
	}

	protected void initViews(){}
	

	/**
	 * Rejects a null layout with IllegalArgumentException instead of passing it to the container.
	 */
	protected void addView(LinearLayout view) throws Exception{
		if(view == null) throw new IllegalArgumentException("主布局不能为空");
		mainView.addView(view);
	}

	protected void setTitleTextView(String titletxt){
		if(titleView != null){
			 // A null or empty title leaves the current text unchanged.
			 if (titletxt != null && !"".equals(titletxt)){
				 TextView textView = (TextView) this.findViewById(R.id.title_text);
				 textView.setText(titletxt);
			 }
		}
	}

	/**
	 * A null listener falls back to finishing this activity; in both cases the back icon is made
	 * visible.
	 */
	protected void setTitleLeft(View.OnClickListener backListener){
		if(titleView != null){
			ImageView title_leftback = (ImageView) this.findViewById(R.id.title_leftback);
			if(backListener != null){
				title_leftback.setOnClickListener(backListener);
			}else{
				title_leftback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
					}
				});
			}
			title_leftback.setVisibility(View.VISIBLE);
		}

	}
}
