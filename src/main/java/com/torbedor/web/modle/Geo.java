/*
 * Mutable, serializable place. Its setters let code build one locally, as the history test does
 * with only an address.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * A place: address text and its coordinates.
 */
public class Geo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	/**
	 * Primitive doubles start at 0.0, so a Geo given only an address reports latitude and
	 * longitude 0.
	 */
	private double latitude;
	private double longitude;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
