/*
 * Forwards to WebClient.request; a successful reply is parsed as AllAddressRespondse, the
 * handler's type argument, rather than as a single Address.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.AllAddressRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * DELETE, answered as AllAddressRespondse. The context is not needed for the request.
 */
public class DeleteOneAddressLoader {

	public static void deleteAddress(String url, RequestParams params, Context context, CallBackHandler<AllAddressRespondse> handler) {
		WebClient.request(WebClient.DELETE, url, params, handler);
	}
}
