/*
 * Shows the splash layout with a fade animation, then opens MainActivity after 2000 ms and
 * finishes itself. onDestroy cancels the delayed start.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;

import com.jalvirel.injuries.MainActivity;
import com.jalvirel.injuries.R;

/**
 * Splash shown on later runs; opens MainActivity after about 2 seconds.
 */
public class StartupActivity extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnable runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable toMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(StartupActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		findViewById(android.R.id.content).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.welcome_alpha));
		handler.postDelayed(toMain, 2000);
	}

	@Override
	protected void onDestroy() {
		// Without this, leaving the splash early (for example with Back) would still open
		// MainActivity two seconds later.
		handler.removeCallbacks(toMain);
		super.onDestroy();
	}
}
