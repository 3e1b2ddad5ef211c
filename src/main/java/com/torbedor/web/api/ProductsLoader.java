/*
 * Forwards url and params to WebClient.request; Gson builds ProductsRespondse from a 2xx body for
 * the handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.ProductsRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as ProductsRespondse.
 */
public class ProductsLoader {

	public static void getProducts(String url, RequestParams params, CallBackHandler<ProductsRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
