/*
 * Passes url and params unchanged to WebClient.request; the parsed Like or an error JSON reaches
 * the handler asynchronously.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Like;
import com.torbedor.web.util.CallBackHandler;

/**
 * DELETE, answered as Like. The context is not needed for the request.
 */
public class DeleteLikesLoader {

	public static void deleteLikes(String url, RequestParams params, Context context, CallBackHandler<Like> handler) {
		WebClient.request(WebClient.DELETE, url, params, handler);
	}
}
