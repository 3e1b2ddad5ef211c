/*
 * Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat), which cannot be had here.
 * Statistics are neither collected nor sent, so every setting is taken and does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setAppChannel(Context context, String channel, boolean withManifest) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
	}

	public static void setDebugOn(boolean debug) {
	}
}
