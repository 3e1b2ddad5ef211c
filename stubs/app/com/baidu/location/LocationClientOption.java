/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which cannot be had here:
 * the options a LocationClient is given. Only the scan span changes what the stand-in does
 * (the least wait between two answers); the other choices are taken and ignored, since here
 * there is one source (the device's GPS) and one coordinate system.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}
}
