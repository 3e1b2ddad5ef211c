/*
 * Read-only, serializable snapshot of one order: identity and states as strings, money totals as
 * floats, and the nested shop, user, coupon, address, delivery method and line items. Every nested
 * class also implements Serializable, which Java serialization of a whole Order requires. The Map
 * and List fields serialize only if their runtime classes do.
 */
package com.torbedor.web.modle;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An order as the order API returns it.
 */
public class Order implements Serializable {

	/**
	 * Fixed at 1 so a stored Order stays readable until its fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String number;
	private String state;
	private String payment_state;
	private String shipment_state;
	private Map<String, String> payment_method;
	private Map<String, String> shipment;
	private Map<String, String> comment;
	private String completed_at;
	private int item_count;
	/**
	 * Stored as sent; nothing here checks how item_total, adjustment_total, total and
	 * remaining_total relate to each other.
	 */
	private float item_total;
	private float total;
	private float remaining_total;
	private float adjustment_total;
	private Shop shop;
	private User user;
	private User_coupons user_coupon;
	private ShipAddress ship_address;
	private Shipping_method shipping_method;
	private List<Line_item> line_items;

	public String getNumber() {
		return number;
	}

	public String getState() {
		return state;
	}

	public String getPayment_state() {
		return payment_state;
	}

	public String getShipment_state() {
		return shipment_state;
	}

	public Map<String, String> getPayment_method() {
		return payment_method;
	}

	public Map<String, String> getShipment() {
		return shipment;
	}

	public Map<String, String> getComment() {
		return comment;
	}

	public String getCompleted_at() {
		return completed_at;
	}

	public int getItem_count() {
		return item_count;
	}

	public float getItem_total() {
		return item_total;
	}

	public float getTotal() {
		return total;
	}

	public float getRemaining_total() {
		return remaining_total;
	}

	public float getAdjustment_total() {
		return adjustment_total;
	}

	public Shop getShop() {
		return shop;
	}

	public User getUser() {
		return user;
	}

	public User_coupons getUser_coupon() {
		return user_coupon;
	}

	public ShipAddress getShip_address() {
		return ship_address;
	}

	public Shipping_method getShipping_method() {
		return shipping_method;
	}

	/**
	 * Returns the field itself, so changing the list changes this order's lines.
	 */
	public List<Line_item> getline_items() {
		return line_items;
	}
}
