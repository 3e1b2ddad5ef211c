/*
 * Has only the reset token; no other field of the answer is kept here.
 */
package com.torbedor.web.modle;

/**
 * Answer of the sms calls; a verified "forgot" code carries the reset token.
 */
public class Data {

	private String reset_password_token;

	public String getReset_password_token() {
		return reset_password_token;
	}
}
