/*
 * Only logs a line when it receives a broadcast; it starts nothing.
 */
package com.torbedor.shejianmall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.shejianmall.utils.LogUtil;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i("AutoStartReceiver", "开机启动");
	}
}
