package com.torbedor.shejianmall.utils;

import android.app.Application;

import java.util.Map;

public class App extends Application {
	/**
	 * Static and shared app-wide; it stays null until some code assigns it.
	 */
	public static Map<String, Long> map;
}
