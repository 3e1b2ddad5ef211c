/*
 * Runs once per process before any activity. It points SerializableIOUtil at the app's private
 * files directory and configures the shared image loader to cache images in memory and on disk by
 * default.
 */
package com.torbedor.shejianmall.utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

public class App extends Application {
	public static Map<String, Long> map;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so the directory is in place before any screen can use SerializableIOUtil.
		SerializableIOUtil.dir = getFilesDir();
		// Every screen loads images through ImageLoader, which must be configured once here.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
