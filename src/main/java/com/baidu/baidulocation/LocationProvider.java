/*
 * Fetches one device location with its list of nearby points of interest through a single shared
 * Baidu LocationClient. When a fix arrives with at least one POI, it stores the fix in a static
 * LocationInfo, broadcasts an Intent with the action string, and stops the client.
 * locationProviderFactory creates the single instance, and later calls only swap its context.
 * startGetLoacation configures and starts the client. The listener either records the fix or asks
 * for another one when the POI list is empty.
 */
package com.baidu.baidulocation;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shopping.LocationCallInter;
import com.torbedor.web.modle.LocationInfo;

import java.util.List;

public class LocationProvider {
	
	/**
	 * Intent action broadcast once a location with POIs has been stored; receivers register for
	 * this string.
	 */
	public final static String action="location.broadcast.action";
	private static LocationProvider instance;
	/**
	 * Static so stopGetLoacation and updateListener can reach it without an instance; every
	 * constructor call replaces it.
	 */
	private static LocationClient mLocationClient = null;
	Context context;
	/**
	 * Shared result written by the listener and returned by getLocationInfo; it keeps the last
	 * stored fix until a newer one overwrites it.
	 */
	public static LocationInfo locationInfo = new LocationInfo();
	private TorbeDorLocationListener listener = new 	TorbeDorLocationListener();
	
	/**
	 * Only the first call builds the client; later calls replace the context, so the broadcast is
	 * sent through the most recently supplied context.
	 */
	public static  LocationProvider locationProviderFactory(Context context,LocationCallInter callback){
		if(instance==null){
			instance = new LocationProvider(context,callback);
		}else{
			instance.context=context;
		}
		return instance;
	}
	
	LocationProvider(Context context,LocationCallInter callback){
		this.context=context;
		mLocationClient=new LocationClient(context);
	}
	
	public void startGetLoacation(){
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//bd09ll
		// Scan span of 1000 ms asks for repeated fixes about once a second until the listener
		// stops the client.
		option.setScanSpan(1000);
		option.setOpenGps(true);														                                                           
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setPriority(1);
		option.setProdName("Torbedor");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(listener);
		mLocationClient.start();
	}
	public static void stopGetLoacation(){
		if(mLocationClient!=null&&mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}
	/**
	 * Restarts a stopped client and asks for one fresh fix; does nothing until the factory has
	 * created the client.
	 */
	public static void updateListener(){
		if(mLocationClient!=null){
			if(!mLocationClient.isStarted()){
				mLocationClient.start();
			}
			mLocationClient.requestLocation();
		}
		
	}
	public LocationInfo getLocationInfo(){
		return locationInfo;
	}
	
	public class TorbeDorLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix counts as complete only when its POI list is non-empty; otherwise the client
			// keeps running and another request is sent.
			if(location.getPoiList()!=null&&location.getPoiList().size()>0){
				
				List<Poi> list = location.getPoiList();
				
				locationInfo.setAddress(location.getAddrStr());
				locationInfo.setCity(location.getCity());
				locationInfo.setLatitude(location.getLatitude());
				locationInfo.setLongitude(location.getLongitude());
				locationInfo.setPoiList(list);
				
				list.get(0).getName();
				LogUtil.i("place","当前位置place:"+location.getLatitude()+";"+location.getLongitude());
				Intent intent=new Intent(action);
				context.sendBroadcast(intent);
				// After this stop, further fixes need updateListener or startGetLoacation.
				LocationProvider.stopGetLoacation();
			}else{
				// The int returned by requestLocation is only logged, together with the location
				// type.
				int num = mLocationClient.requestLocation();
				LogUtil.i("onReceiveLocation","first request false"+num+";"+location.getLocType());
			}

		}

	}

	
}
