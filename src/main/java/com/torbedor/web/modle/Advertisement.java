/*
 * Only getters; picture maps string keys to string values as the JSON object holds them.
 */
package com.torbedor.web.modle;

import java.util.Map;

/**
 * An advertised shop.
 */
public class Advertisement {

	private String shop_id;
	private Map<String, String> picture;

	public String getShop_id() {
		return shop_id;
	}

	public Map<String, String> getPicture() {
		return picture;
	}
}
