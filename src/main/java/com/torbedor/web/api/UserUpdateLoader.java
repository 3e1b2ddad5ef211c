/*
 * Passes url and params unchanged to WebClient.request; the reply is parsed into a User, like
 * UserLoader's.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CallBackHandler;

/**
 * PUT, answered as User. The context is not needed for the request.
 */
public class UserUpdateLoader {

	public static void update(String url, RequestParams params, Context context, CallBackHandler<User> handler) {
		WebClient.request(WebClient.PUT, url, params, handler);
	}
}
