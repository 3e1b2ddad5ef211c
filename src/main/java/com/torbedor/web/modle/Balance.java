/*
 * Only getters; created_at stays a string as received, and amount is a float.
 */
package com.torbedor.web.modle;

/**
 * One balance history entry.
 */
public class Balance {

	private String created_at;
	private float amount;
	private String log;

	public String getCreated_at() {
		return created_at;
	}

	public float getAmount() {
		return amount;
	}

	public String getLog() {
		return log;
	}
}
