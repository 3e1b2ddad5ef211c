/*
 * Holds the API steps that the shop tests share. order() and checkout() build form bodies for the
 * server. finished() chains them with the server's markPaid and ship and a receive call to reach
 * the finished state. fetch() and frag() read back the order or one of an activity's fragments.
 */
package com.torbedor.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.torbedor.AppTest;
import com.torbedor.web.modle.Order;


import org.json.JSONObject;

/** Shared steps of the shop, cart, checkout and order tests. */
public abstract class ShopBase extends AppTest {
	/** Creates an order on the server as the dishes tab does; items are "variantId:quantity,...". */
	protected String order(String token, String shopId, String items) throws Exception {
		// For "1001:1,1002:1" the loop appends
		// line_items[0][variant_id]=1001&line_items[0][quantity]=1, then the same for index 1. An
		// item without a colon throws on v[1].
		StringBuilder f = new StringBuilder("access_token=" + token + "&shop_id=" + shopId);
		String[] list = items.split(",");
		for (int i = 0; i < list.length; i++) {
			String[] v = list[i].split(":");
			f.append("&line_items[" + i + "][variant_id]=" + v[0] + "&line_items[" + i + "][quantity]=" + v[1]);
		}
		return new JSONObject(call("POST", "orders", f.toString())).getString("number");
	}

	/** Checks an order out to the seed address; method 1 online, 2 cash on delivery; more form fields may follow. */
	protected String checkout(String token, String number, int method, String... more) throws Exception {
		// Extra fields are appended exactly as given, so each one must start with "&".
		return call("PUT", "orders/" + number + "/checkout", "access_token=" + token + "&order[payment_method_id]=" + method
				+ "&order[ship_address_attributes][name]=小明&order[ship_address_attributes][phone]=" + MOBILE
				+ "&order[ship_address_attributes][address]=五一大道100号" + String.join("", more));
	}

	/** An online order of shop 1 that was paid, shipped and received (state finished). */
	protected String finished(String token) throws Exception {
		String n = order(token, "1", "1001:1");
		checkout(token, n, 1);
		server.markPaid(n);
		server.ship(n);
		call("PUT", "orders/" + n + "/receive", "access_token=" + token);
		return n;
	}

	/** The order as the server now holds it, read into the app's model. */
	protected static Order fetch(String token, String number) throws Exception {
		return new Gson().fromJson(call("GET", "orders/" + number + "?access_token=" + token, null), Order.class);
	}

	/** The activity's fragment of the given class (the shop page's tabs). */
	protected static <T> T frag(FragmentActivity a, Class<T> c) {
		// The first fragment of the class is returned; if there is none, an AssertionError fails
		// the test.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
		throw new AssertionError("no " + c.getSimpleName());
	}

}
