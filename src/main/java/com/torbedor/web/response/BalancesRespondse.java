/*
 * A page of balance history plus an overall float total.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Balance;
import java.util.List;

/**
 * Balance total and a page of its history.
 */
public class BalancesRespondse {

	/**
	 * Stored apart from the list, so it need not equal the sum of the listed entries.
	 */
	private float total;
	private List<Balance> balances;

	public float getTotal() {
		return total;
	}

	public List<Balance> getBalances() {
		return balances;
	}
}
