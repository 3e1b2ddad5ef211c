/*
 * Gives a tapped view brief feedback: it dims the view to 70% opacity and posts a message, handled
 * 300 ms later on the shared static handler, that sets the view's alpha again.
 */
package com.torbedor.shejianmall.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ClickEffect {
	@SuppressLint("NewApi")
	public static void clickCffect(View view){
		view.setAlpha(0.7f);
		handler.sendMessageDelayed(handler.obtainMessage(0, view), 300);
	}
	static Handler handler = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
			((View) msg.obj).setAlpha(255);
		}
	};
}
