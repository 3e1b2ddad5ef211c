/*
 * Stand-in for the JPush push-notification SDK (cn.jpush.android.api), which cannot be had here.
 * No push service runs, so the activity life-cycle reports do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
