/*
 * Forwards to WebClient.request; the handler's type argument, CommentsRespondse, is what Gson
 * parses a successful body into.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.CommentsRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as CommentsRespondse.
 */
public class CommentLoader {

	public static void getComments(String url, RequestParams params, CallBackHandler<CommentsRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
