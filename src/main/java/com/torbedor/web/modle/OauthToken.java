/*
 * Read-only token pair with its issue time and lifetime as longs.
 */
package com.torbedor.web.modle;

/**
 * Tokens from oauth/token.
 */
public class OauthToken {

	private String access_token;
	private String refresh_token;
	/**
	 * AppTest.login stores these four values under the same names in the "token_info" preferences.
	 */
	private long created_at;
	private long expires_in;

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public long getCreated_at() {
		return created_at;
	}

	public long getExpires_in() {
		return expires_in;
	}
}
