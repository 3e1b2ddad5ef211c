/*
 * Serializable coupon kind with a name and a string map of settings.
 */
package com.torbedor.web.modle;

import java.io.Serializable;
import java.util.Map;

/**
 * A coupon kind; preferences holds "amount".
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The values are strings, so "amount" arrives as text and needs converting before any
	 * arithmetic.
	 */
	private Map<String, String> preferences;

	public String getName() {
		return name;
	}

	public Map<String, String> getPreferences() {
		return preferences;
	}
}
