/*
 * Shows the logo growing from 90% to 110% of its size over two seconds, then opens HomeActivity
 * with a fade and finishes itself. A Timer fires the switch after 2000 ms, or at once when
 * DeviceUtils.shouldSkipSplash returns true, and in that case no animation is started. onDestroy
 * cancels the timer so a still-pending switch does not fire.
 */
package com.torvalio.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import util.DeviceUtils;

/**
 * Class for Splash 
 */
public class SplashActivity extends Activity {
	private ImageView logoView;
	private Timer timer;
	private TimerTask splashTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131427360);

		logoView = findViewById(R.id.logo);
		timer = new Timer();

		splashTask = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				Bundle bundle = ActivityOptions.makeCustomAnimation(SplashActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
				startActivity(intent, bundle);
				// Finishing removes the splash from the back stack, so Back from HomeActivity does
				// not return here.
				finish();
			}
		};

		// show the logo for 2 seconds
		int duration = 2000;
		if (DeviceUtils.shouldSkipSplash(this)) {
			duration = 0;
		}
		// The task runs on the Timer's own background thread.
		timer.schedule(splashTask, duration);

		if(!DeviceUtils.shouldSkipSplash(this)) {

			// Pivots of 0.5 relative to the view scale it about its centre, and fillAfter keeps it
			// at 110% once the animation ends.
			ScaleAnimation growAnim = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			growAnim.setDuration(2000);
			growAnim.setInterpolator(new LinearInterpolator());
			growAnim.setFillAfter(true);
			logoView.startAnimation(growAnim);
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
