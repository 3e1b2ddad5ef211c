/*
 * Forwards to WebClient.request; the handler's Like type argument decides what a 2xx body is
 * parsed into.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Like;
import com.torbedor.web.util.CallBackHandler;

/**
 * POST, answered as Like. The context is not needed for the request.
 */
public class PostLikesLoader {

	public static void postLikes(String url, RequestParams params, Context context, CallBackHandler<Like> handler) {
		WebClient.request(WebClient.POST, url, params, handler);
	}
}
