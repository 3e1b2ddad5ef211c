/*
 * Passes url and params unchanged to WebClient.request; the handler's LikesRespondse type argument
 * decides what Gson builds from a 2xx body.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.LikesRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as LikesRespondse. The context is not needed for the request.
 */
public class GetLikesLoader {

	public static void getLikes(String url, RequestParams params, Context context, CallBackHandler<LikesRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
