/*
 * Runs a one-second countdown on the main looper. start disables the button, writes the length and
 * its start time into the shared App.map and posts tick, which lowers time by 1000 on each run
 * until stop restores the label and clears the map. onCreate rebuilds a countdown from those two
 * entries, so the owning screen must call it once the button exists; onDestroy only halts the
 * local ticks.
 */
package com.torbedor.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.torbedor.shejianmall.utils.App;
import com.torbedor.shejianmall.utils.MatcherUtil;

import java.util.HashMap;

/**
 * A "get code" button. A click goes first to the listener set on it (or declared with
 * android:onClick); then, when its tbi gives a valid mobile number, the button is disabled and
 * counts down 60 s before it can be clicked again. A running countdown is kept in App.map from
 * the moment it starts until it ends, so the onCreate of the next or recreated screen resumes it.
 */
public class TimeButton extends Button implements View.OnClickListener {
	private static final String TIME = "time";
	private static final String CTIME = "ctime";
	/**
	 * 60000 ms shows 60 down to 1 and stops on the sixtieth tick.
	 */
	private static final long LENGTH = 60 * 1000;
	private static final String TEXT_AFTER = "秒后重新获取";

	public TimeButtonInter tbi;
	// No initializer: the View constructor may already have stored an android:onClick listener.
	private OnClickListener mOnclickListener;
	private long time;
	private boolean counting;
	private CharSequence textBefore;
	private Handler handler;
	private Runnable tick;

	public TimeButton(Context context) {
		super(context);
		init();
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Ticks run on the main thread, so they can change the view directly.
		handler = new Handler(Looper.getMainLooper());
		tick = new Runnable() {
			@Override
			public void run() {
				time -= 1000;
				if (time <= 0) {
					stop();
				} else {
					showTime();
					handler.postDelayed(this, 1000);
				}
			}
		};
		// Registers itself through super, which skips the override that would otherwise store it
		// as the outer listener.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only the button itself reaches the View's listener slot; any other listener is stored so
		// onClick can call it before the countdown check.
		if (l == this) {
			super.setOnClickListener(l);
		} else {
			mOnclickListener = l;
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		if (!counting && tbi != null && MatcherUtil.isMobileNO(tbi.getUserNumber())) {
			start(LENGTH);
		}
	}

	private void showTime() {
		// Rounds up to whole seconds: 42300 ms shows "43秒后重新获取" and 1000 ms shows 1.
		setText((time + 999) / 1000 + TEXT_AFTER);
	}

	private void start(long millis) {
		if (!counting) {
			// The label is captured only when the button is idle, so a resumed or restarted
			// countdown cannot save its own countdown text as the label.
			textBefore = getText();
		}
		counting = true;
		time = millis;
		if (App.map == null) {
			App.map = new HashMap<String, Long>();
		}
		App.map.put(TIME, time);
		// elapsedRealtime keeps counting while the device sleeps, so time that passed while the
		// screen was gone is still subtracted.
		App.map.put(CTIME, SystemClock.elapsedRealtime());
		setEnabled(false);
		showTime();
		// Removing any pending tick first stops two chains from running at once, which would count
		// down twice as fast.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	private void stop() {
		handler.removeCallbacks(tick);
		counting = false;
		// This clears the whole shared map, which also ends what a later onCreate would resume.
		App.map.clear();
		setEnabled(true);
		if (textBefore != null) {
			setText(textBefore);
		}
	}

	/** Resumes the running countdown, less the time that has passed since it was stored. */
	public void onCreate(Bundle savedInstanceState) {
		if (App.map == null || App.map.isEmpty()) {
			return;
		}
		// Example: 60000 stored at 100000 ms and read at 117700 ms leaves 42300 ms, which resumes
		// at 43.
		long remaining = App.map.get(TIME) - (SystemClock.elapsedRealtime() - App.map.get(CTIME));
		if (remaining > 0) {
			start(remaining);
		} else {
			// An expired countdown is dropped, so the button stays enabled.
			App.map.clear();
		}
	}

	/** Stops this button's ticks; the countdown stays in App.map for the screen that follows. */
	public void onDestroy() {
		handler.removeCallbacks(tick);
		counting = false;
	}
}
