/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which cannot be had here:
 * receives the fixes a LocationClient delivers on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
