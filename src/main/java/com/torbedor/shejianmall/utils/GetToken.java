/*
 * Returns the access token saved in the token_info preferences, or an empty string when none is
 * stored.
 */
package com.torbedor.shejianmall.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GetToken {
	public static String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("token_info",
				Context.MODE_PRIVATE);
		return preferences.getString("access_token", "");
	}

}
