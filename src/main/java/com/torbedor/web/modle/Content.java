/*
 * Read-only record of one nearby shop as the geosearch answer lists it. It is lighter than Shop,
 * with no menu, photos or open state.
 */
package com.torbedor.web.modle;

import java.util.Map;

/**
 * One shop of the geosearch answer (Baidu LBS cloud); promotions is a JSON array text.
 */
public class Content {

	private String shop_id;
	private String name;
	private Map<String, String> avatar;
	private int orders_count;
	private float limit_amount;
	private int distance;
	private String shipping_method_name;
	/**
	 * This is raw text, not a list: a reader has to parse the JSON array itself, whereas
	 * Shop.getPromotions already yields Promotion objects.
	 */
	private String promotions;

	public String getShop_id() {
		return shop_id;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getAvatar() {
		return avatar;
	}

	public int getOrders_count() {
		return orders_count;
	}

	public float getLimit_amount() {
		return limit_amount;
	}

	public int getDistance() {
		return distance;
	}

	public String getShipping_method_name() {
		return shipping_method_name;
	}

	public String getPromotions() {
		return promotions;
	}
}
