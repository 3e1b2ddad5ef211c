package com.torbedor.shejianmall.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ClickEffect {
	static View bt;
	@SuppressLint("NewApi")
	public static void clickCffect(View mbt){
		bt = mbt;
		bt.setAlpha((float) 0.7);
		handlerf.sendEmptyMessageDelayed(0, 300);
	}
	static Handler handlerf = new Handler() {
		@Override
		@TargetApi(11)
		public void handleMessage(Message msg) {
			bt.setAlpha(255);
		};
	};
}
