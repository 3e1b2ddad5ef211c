/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which cannot be had here:
 * one answer of a LocationClient, built from the device's last known GPS location.
 */
package com.baidu.location;

import java.util.List;

public class BDLocation {
	/** Baidu's result codes: a GPS fix, and no usable fix. */
	static final int TYPE_GPS = 61;
	static final int TYPE_NONE = 62;

	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;
	private List<Poi> poiList;
	private int locType;

	BDLocation(double latitude, double longitude, String addrStr, String city, List<Poi> poiList, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.poiList = poiList;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}

	public int getLocType() {
		return locType;
	}
}
