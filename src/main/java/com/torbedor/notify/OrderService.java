/*
 * Counts the orders that are paid online and still waiting for payment, and pushes that count to
 * the shared badge in NoticeFactroy. It reads the stored token and returns quietly without one.
 * Otherwise it requests the orders. Its asynchronous success callback rewrites the shared counter
 * and asks NoticeFactroy to show or hide the badge.
 */
package com.torbedor.notify;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.web.api.OrderLoaderNologin;
import com.torbedor.web.modle.Order;
import com.torbedor.web.response.AllOrderRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class OrderService {

	public static void getOrderNum(final Context c) {
		String token = GetToken.getToken(c);
		if (token == null || "".equals(token)) {
			return;
		}

		String url = CL.BASEURL + CL.ORDERS;

		RequestParams params = new RequestParams();
		params.put("access_token", token);
		// Only the first page, requested at 10 per page, is examined, so later orders never add to
		// the badge.
		params.put("current_page", 1);
		params.put("per_page", 10);

		OrderLoaderNologin.getOrder(url, params, c, new CallBackHandler<AllOrderRespondse>() {

			@Override
			public void onSuccess(AllOrderRespondse t) {

				if (t.getOrders() != null && t.getOrders().size() != 0) {

					// Reset before tallying so repeated calls replace the count instead of adding
					// to it.
					NoticeFactroy.ordernum = 0;
					for (Order od : t.getOrders()) {
						if ("PaymentMethod::Online".equals(od.getPayment_method().get("type"))) {
							if (od.getState().equals("complete") && od.getPayment_state().equals("waiting")) {
								NoticeFactroy.ordernum = NoticeFactroy.ordernum + 1;
							}
						}

					}
					NoticeFactroy.showordernum();

				} else {
					// An empty or missing list zeroes the count and hides the badge.
					NoticeFactroy.ordernum = 0;
					NoticeFactroy.showordernum();
				}
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
			}
		});

	}

}
