/*
 * Starts a high-accuracy location request whose result, with address and device direction, goes to
 * the caller's listener, using bd09ll coordinates. The isResult flag is a plain holder that
 * callers set and read.
 */
package com.torbedor.shejianmall.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduDwUtils {
	private LocationClient mClient;
	private boolean isResult = false;
	Context context;
	public String address;

	public BaiduDwUtils(Context context) {
		this.context = context;
	}

	public void baiduDwClient(final LocationClient mLocationClient,
			BDLocationListener myLocationListener) {
		mClient = mLocationClient;
		// A new client is built on each call from the constructor's context; the client passed in
		// is only kept in mClient.
		LocationClient locationClient = new LocationClient(context);
		locationClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");
		// A span below 1000 ms asks for a single fix instead of periodic updates.
		option.setScanSpan(-1);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
		locationClient.start();
		if (locationClient != null) {
			locationClient.requestLocation();
		}
	}

	public boolean isResult() {
		return isResult;
	}

	public void setResult(boolean isResult) {
		this.isResult = isResult;
	}
}
