package com.torbedor.shejianmall.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ClickEffect {
	@SuppressLint("NewApi")
	public static void clickCffect(View mbt){
		mbt.setAlpha(0.7f);
		handlerf.sendMessageDelayed(handlerf.obtainMessage(0, mbt), 300);
	}
	static Handler handlerf = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
			((View) msg.obj).setAlpha(255);
		}
	};
}
