/*
 * Tests the payment screen and the coupon screen it opens, against the test server. The field pay
 * holds the payment screen. coupons() opens the coupon screen from it, picks a coupon or the
 * remove row, and hands the result back, so pay must be started before coupons() is called.
 * Whether a payment succeeds is set by PaymentClient's paid flag, which is always reset in a
 * finally block.
 */
package com.torbedor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.payment.PaymentClient;
import com.torbedor.order.OrderDetailActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shop.cart.ChoicePaymentActivity;
import com.torbedor.shop.cart.UseCounponActivity;
import com.torbedor.shopping.views.PullToRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends ShopBase {
	private ChoicePaymentActivity pay;

	/** Opens the coupon screen from the payment screen, lets it act, hands its result back. */
	private UseCounponActivity coupons(int row) {
		pay.findViewById(R.id.choice_payment_coupon_layout).performClick();
		Intent started = nextStarted();
		UseCounponActivity u = start(UseCounponActivity.class, started);
		settle();
		// A negative row taps the remove-coupon entry instead of a coupon; any other value is a
		// position among the visible coupon rows.
		if (row < 0) u.findViewById(R.id.delete_coupon_layout).performClick();
		else {
			ListView list = (ListView) u.findViewById(R.id.useable_coupon_list);
			list.performItemClick(list.getChildAt(row), row, row);
		}
		u.findViewById(R.id.use_coupon_btn).performClick();
		settle();
		shadowOf(pay).receiveResult(started, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		return u;
	}

	private String shown(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	@Test
	public void paymentShowsAmountAppliesAndRemovesCouponAndPaysUnpaid() throws Exception {
		String token = login();
		String n = order(token, "1", "1001:1,1002:1");
		checkout(token, n, 1);
		// The screen takes the order number and the price to show, here ¥85 for variants 1001 and
		// 1002.
		pay = start(ChoicePaymentActivity.class, new Intent().putExtra("number", n).putExtra("price", 85f));
		assertEquals("￥85.0", shown(R.id.choice_payment_price));
		assertEquals("未使用优惠券", shown(R.id.choice_payment_coupon_tv));

		pay.findViewById(R.id.choice_payment_coupon_layout).performClick();
		UseCounponActivity u = start(UseCounponActivity.class, nextStarted());
		settle();
		ListView list = (ListView) u.findViewById(R.id.useable_coupon_list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list), texts(list).matches(".*满20减5元.*满50减12元.*"));
		u.findViewById(R.id.use_coupon_btn).performClick();
		assertEquals("您还没有选择!", ShadowToast.getTextOfLatestToast());
		u.new MyListener().onLoadMore((PullToRefreshLayout) u.findViewById(R.id.refresh_view));
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());
		pull(u.findViewById(R.id.refresh_view), 600); // a row tapped while the list reloads
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();

		coupons(1);
		// Choosing 满50减12元 lowers the shown price from 85 to 73, and the server records an
		// adjustment of 12. Removing the coupon restores 85 and clears the order's coupon.
		assertEquals("￥73.0", shown(R.id.choice_payment_price));
		assertEquals("满50减12元", shown(R.id.choice_payment_coupon_tv));
		assertEquals(12f, fetch(token, n).getAdjustment_total(), 0.001);
		coupons(-1);
		assertEquals("￥85.0", shown(R.id.choice_payment_price));
		assertEquals("未使用优惠券", shown(R.id.choice_payment_coupon_tv));
		assertNull(fetch(token, n).getUser_coupon());

		// While PaymentClient reports unpaid, paying shows the failure toast, leaves the order
		// waiting and starts no screen.
		pay.findViewById(R.id.choice_payment_pay_btn).performClick();
		assertEquals("支付失败，订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals("complete/waiting/pending", server.orderStates(n));
		assertNull(nextStarted());
		// The flag is reset in finally so that a click that throws cannot leave later payments
		// succeeding.
		PaymentClient.setPaid(true);
		try {
			pay.findViewById(R.id.choice_payment_pay_btn).performClick();
		} finally {
			PaymentClient.setPaid(false);
		}
		assertEquals(OrderDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

		String small = order(token, "4", "4001:1"); // ¥12 of dishes: no coupon applies
		checkout(token, small, 1);
		u = start(UseCounponActivity.class, new Intent().putExtra("number", small));
		settle();
		// With no usable coupon, the empty notice is shown and the use button is hidden.
		assertEquals(View.VISIBLE, u.findViewById(R.id.layout_nothing).getVisibility());
		assertEquals(View.GONE, u.findViewById(R.id.use_coupon_btn).getVisibility());

		server.stop(); // no network: the remove-coupon row answers with no list; a refresh ends with the error
		u = start(UseCounponActivity.class, new Intent().putExtra("number", small));
		u.findViewById(R.id.delete_coupon_layout).performClick();
		pull(u.findViewById(R.id.refresh_view), 600);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// A top of 0 shows that the refresh indicator was pulled back after the failed reload.
		assertEquals(0, u.findViewById(R.id.useable_coupon_list).getTop());
	}
}
