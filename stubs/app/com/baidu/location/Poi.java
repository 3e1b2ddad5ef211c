/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which cannot be had here:
 * a point of interest near a fix. Only its name is read by the app.
 */
package com.baidu.location;

public class Poi {
	private String name;

	Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
