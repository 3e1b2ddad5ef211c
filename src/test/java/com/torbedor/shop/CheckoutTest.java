/*
 * Drives the checkout screen end to end against the test server. Each test creates an order
 * through the API, opens CommitOrderActivity on that order as the server holds it, and taps
 * through the screen. Child screens (address list, remarks) are started by hand from the intent
 * the checkout screen fired, and back() passes their result to it, so a child must finish its work
 * before back() is called. The assertions check the screen, the server's order state and account,
 * and the local cart.
 */
package com.torbedor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torbedor.order.OrderDetailActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shop.cart.ChoicePaymentActivity;
import com.torbedor.shop.cart.CommitOrderActivity;
import com.torbedor.shop.cart.OrderAddressActivity;
import com.torbedor.shop.cart.RemarksActivity;
import com.torbedor.shopping.carthelper.ShoppingCart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends ShopBase {
	/**
	 * Reads the order from the server at call time, so API changes made before this call are what
	 * the screen shows.
	 */
	private CommitOrderActivity checkoutOf(String token, String number) throws Exception {
		return start(CommitOrderActivity.class, new Intent().putExtra("order", fetch(token, number)));
	}

	/** Hands the result the child screen set back to the screen that started it. */
	private static void back(Activity parent, Intent started, Activity child) {
		// Reads the child's result code and intent at this moment, so the child must already have
		// set its result.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void checkoutWithNewAddressRemarkAndCashOnDelivery() throws Exception {
		String token = login();
		// A local cart row for shop 1 lets the end of the test check that a successful checkout
		// empties that shop's cart, back to a count of 0.
		ShoppingCart cart = new ShoppingCart(app, null, false);
		ContentValues v = new ContentValues();
		v.put("goodsId", "1001"); v.put("shopId", "1"); v.put("classId", "101"); v.put("price", 48); v.put("variant_id", "1001"); v.put("count", 1);
		cart.insertToSql(v);
		String number = order(token, "1", "1001:1");
		CommitOrderActivity a = checkoutOf(token, number);
		assertTrue(texts(a.getWindow().getDecorView()).contains("小明|13800138000|五一大道100号 3栋501|"));

		a.findViewById(R.id.layout_shouhuo_geren).performClick();
		Intent toAddresses = nextStarted();
		// The second address is added on the server after the list screen's intent exists but
		// before that screen starts. The list therefore loads two rows: the seed address and 王五's.
		call("POST", "account/addresses", "access_token=" + token
				+ "&address[name]=王五&address[phone]=13900009999&address[city]=湖南省长沙市&address[address]=坡子街8号");
		OrderAddressActivity list = start(OrderAddressActivity.class, toAddresses);
		settle();
		ListView addresses = (ListView) list.findViewById(R.id.address_list);
		assertEquals(2, addresses.getAdapter().getCount());
		// Binding row 1 into the view that row 0 used checks that a recycled row drops the choice
		// mark it showed for the default address.
		View reused = addresses.getAdapter().getView(1, addresses.getChildAt(0), addresses); // the default row's view recycled
		assertEquals(View.GONE, reused.findViewById(R.id.address_choice).getVisibility());
		addresses.performItemClick(addresses.getChildAt(1), 1, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the screen closes with no dialog up
		settle();
		// Tapping row 1 makes the new address the account's default on the server; the test checks
		// this by comparing address ids.
		String newId = new JSONObject(call("GET", "account/addresses?access_token=" + token, null)).getJSONArray("addresses").getJSONObject(1).getString("id");
		assertEquals(newId, new JSONObject(call("GET", "account?access_token=" + token, null)).getString("default_address_id"));
		back(a, toAddresses, list);
		assertEquals("坡子街8号", ((TextView) a.findViewById(R.id.address_tv)).getText().toString());

		a.findViewById(R.id.remark_layout).performClick();
		Intent toRemark = nextStarted();
		RemarksActivity r = start(RemarksActivity.class, toRemark);
		((EditText) r.findViewById(R.id.remark_edit)).setText(" 少放辣 ");
		r.findViewById(R.id.remarks_submit_btn).performClick();
		back(a, toRemark, r);
		assertEquals("少放辣", ((TextView) a.findViewById(R.id.remark_tv)).getText().toString());

		// Cash on delivery is picked before paying, so the order ends in complete/waiting/pending
		// with its payment still waiting.
		a.findViewById(R.id.delivery_layout).performClick();
		a.findViewById(R.id.button_fukuan).performClick();
		settle();
		assertEquals("complete/waiting/pending", server.orderStates(number));
		JSONObject o = new JSONObject(call("GET", "orders/" + number + "?access_token=" + token, null));
		assertEquals("货到付款", o.getJSONObject("payment_method").getString("name"));
		assertEquals("王五", o.getJSONObject("ship_address").getString("name"));
		assertEquals("少放辣", o.getString("special_instructions"));
		assertEquals(0, cart.getShopCount("1"));
		Intent detail = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(number, detail.getStringExtra("number"));
	}

	@Test
	public void paymentChoiceWithAndWithoutEnoughBalanceAndMissingAddress() throws Exception {
		String token = login();
		String small = order(token, "1", "1003:1");
		CommitOrderActivity a = checkoutOf(token, small);
		// The ¥50 balance covers the small order in full. With the balance switched on, the online
		// and cash choices are hidden, and paying marks the order paid with 23 left.
		assertEquals("￥50.0", ((TextView) a.findViewById(R.id.balance_num)).getText().toString());
		((ToggleButton) a.findViewById(R.id.balance_btn)).setChecked(true);
		assertEquals(View.GONE, a.findViewById(R.id.online_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.delivery_layout).getVisibility());
		a.findViewById(R.id.button_fukuan).performClick();
		settle();
		assertEquals("complete/paid/pending", server.orderStates(small));
		assertEquals(23f, server.balance(MOBILE), 0.001);
		assertEquals(OrderDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The larger order costs more than the 23 left. The balance is drained to 0, the order
		// stays waiting, and the payment screen opens for the remaining 78.
		String big = order(token, "1", "1001:2");
		a = checkoutOf(token, big);
		ToggleButton useBalance = (ToggleButton) a.findViewById(R.id.balance_btn);
		useBalance.setChecked(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.online_layout).getVisibility());
		a.findViewById(R.id.button_fukuan).performClick();
		settle();
		assertEquals("complete/waiting/pending", server.orderStates(big));
		assertEquals(0f, server.balance(MOBILE), 0.001);
		Intent pay = nextStarted();
		assertEquals(ChoicePaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(78f, pay.getFloatExtra("price", 0), 0.001);

		// Deleting seed address 1 leaves the account with no address. The checkout screen then
		// hides the balance row, shows the prompt to add an address, and refuses to pay with a
		// toast while the order stays in the cart state.
		call("DELETE", "account/addresses/1?access_token=" + token, null);
		String none = order(token, "1", "1002:1");
		a = checkoutOf(token, none);
		assertEquals(View.GONE, a.findViewById(R.id.balance_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.send_address).getVisibility());
		a.findViewById(R.id.button_fukuan).performClick();
		settle();
		assertEquals("请输入配送地址", ShadowToast.getTextOfLatestToast());
		assertEquals("cart/waiting/pending", server.orderStates(none));
	}
}
