/*
 * Forwards to WebClient.request; the handler receives the parsed User on success or the
 * meta.message JSON on failure.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CallBackHandler;

/**
 * PUT, answered as User.
 */
public class ChangePasswordLoader {

	public static void putPassword(String url, RequestParams params, CallBackHandler<User> handler) {
		WebClient.request(WebClient.PUT, url, params, handler);
	}
}
