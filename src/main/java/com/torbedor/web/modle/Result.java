/*
 * Read-only suggestion: a name plus a string map.
 */
package com.torbedor.web.modle;

import java.util.Map;

/**
 * One place suggestion; location holds "lng" and "lat".
 */
public class Result {

	private String name;
	/**
	 * The values are strings, so "lng" and "lat" need converting to double before use, for example
	 * into a Geo.
	 */
	private Map<String, String> location;

	public String getName() {
		return name;
	}

	public Map<String, String> getLocation() {
		return location;
	}
}
