/*
 * Stores the access and refresh tokens together in private preferences, replacing the previous
 * pair.
 */
package com.torbedor.shejianmall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the login tokens in the "token_info" preferences.
 */
public class UserOuth {
	private Context context;

	public UserOuth(Context context) {
		this.context = context;
	}

	public void recordUser(String access_token, String refresh_token) {
		SharedPreferences.Editor editor = context.getSharedPreferences("token_info", Context.MODE_PRIVATE).edit();
		editor.putString("access_token", access_token);
		editor.putString("refresh_token", refresh_token);
		// commit writes synchronously before it returns, so a read right afterwards sees both
		// tokens.
		editor.commit();
	}
}
