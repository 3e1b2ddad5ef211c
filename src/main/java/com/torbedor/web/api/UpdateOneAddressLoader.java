/*
 * Forwards to WebClient.request; the reply is parsed into a single Address, the same reply type as
 * AddOneAddressLoader's.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Address;
import com.torbedor.web.util.CallBackHandler;

/**
 * PUT, answered as Address. The context is not needed for the request.
 */
public class UpdateOneAddressLoader {

	public static void updateAddress(String url, RequestParams params, Context context, CallBackHandler<Address> handler) {
		WebClient.request(WebClient.PUT, url, params, handler);
	}
}
