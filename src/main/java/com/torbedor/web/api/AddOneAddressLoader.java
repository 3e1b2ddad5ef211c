/*
 * Hands url and params unchanged to WebClient.request; the handler's Address type argument decides
 * how the reply body is parsed.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Address;
import com.torbedor.web.util.CallBackHandler;

/**
 * POST, answered as Address. The context is not needed for the request.
 */
public class AddOneAddressLoader {

	public static void addAddress(String url, RequestParams params, Context context, CallBackHandler<Address> handler) {
		WebClient.request(WebClient.POST, url, params, handler);
	}
}
