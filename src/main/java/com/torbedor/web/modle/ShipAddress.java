/*
 * Read-only, serializable recipient name, phone and address text held by an order.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * The ship address stored on an order.
 */
public class ShipAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Kept as text, so leading zeros and separators survive.
	 */
	private String phone;
	private String address;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}
}
