/*
 * Forwards to WebClient.request; a successful body is parsed into a User for the handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CallBackHandler;

/**
 * POST, answered as User.
 */
public class UserRegist {

	public static void regist(String url, RequestParams params, CallBackHandler<User> handler) {
		WebClient.request(WebClient.POST, url, params, handler);
	}
}
