/*
 * One page of owned coupons with its paging numbers.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.User_coupons;
import java.util.List;

/**
 * A page of user coupons.
 */
public class CouponsRespondse {

	private int current_page;
	private int pages;
	/**
	 * Kept apart from the list, so it need not equal user_coupons.size() for this page.
	 */
	private int total_count;
	private List<User_coupons> user_coupons;

	public int getCurrent_page() {
		return current_page;
	}

	public int getPages() {
		return pages;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<User_coupons> getUser_coupons() {
		return user_coupons;
	}
}
