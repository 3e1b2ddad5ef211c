/*
 * Read-only, serializable owned coupon: its id, its Coupon kind, activation and expiry times as
 * strings, and an expired flag.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * A coupon owned by the user.
 */
public class User_coupons implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Coupon coupon;
	private String actived_at;
	private String expires_at;
	/**
	 * Taken as given; nothing here compares it with expires_at.
	 */
	private boolean expired;

	public String getId() {
		return id;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public String getActived_at() {
		return actived_at;
	}

	public String getExpires_at() {
		return expires_at;
	}

	public boolean isExpired() {
		return expired;
	}
}
