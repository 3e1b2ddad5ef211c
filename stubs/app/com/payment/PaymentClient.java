/*
 * Stand-in for the online-payment provider's client SDK, which cannot be had here.
 * It takes no money and always answers unpaid; only a test's own call to setPaid changes that.
 */
package com.payment;

public class PaymentClient {
	private static boolean paid;

	/** For tests only: what every pay() answers from now on, until set again. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Asks the provider to pay the order's amount; true only when it was paid. */
	public static boolean pay(String orderNumber, String amount) {
		return paid;
	}
}
