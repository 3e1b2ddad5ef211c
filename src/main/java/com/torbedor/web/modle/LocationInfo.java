/*
 * Mutable holder for the last location fix: address, city, coordinates and the location SDK's Poi
 * list, each set on its own.
 */
package com.torbedor.web.modle;

import com.baidu.location.Poi;
import java.util.List;

/**
 * The last location fix.
 */
public class LocationInfo {

	private String address;
	private String city;
	private double latitude;
	private double longitude;
	private List<Poi> poiList;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getPoiList.
	 */
	public void setPoiList(List<Poi> poiList) {
		this.poiList = poiList;
	}
}
