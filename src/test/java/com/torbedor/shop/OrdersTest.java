/*
 * Exercises the orders tab of the main screen and the order detail screen against the test server.
 * ShopBase's API steps and the server's markPaid and ship push orders through their states; then
 * the UI is opened and its rows or labels are compared with each state. ordersTab() builds
 * MainActivity and stores its controller in main, which later steps use to pause, restart and
 * reach the OrderFragment, so it must run before anything reads main. List rows are filled with
 * populateItems so that getChildAt returns views.
 */
package com.torbedor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torbedor.order.OrderDetailActivity;
import com.torbedor.order.OrderFragment;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shop.cart.ChoicePaymentActivity;
import com.torbedor.shop.cart.CommentActivity;
import com.torbedor.shopping.views.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends ShopBase {
	/**
	 * Set by ordersTab() and null until it runs.
	 */
	private ActivityController<MainActivity> main;

	private ListView ordersTab() {
		// setup() takes the activity through create, start and resume. The order list is read only
		// after the tab button is clicked and queued work has run.
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		settle();
		main.get().findViewById(R.id.fra_order).performClick();
		settle();
		ListView list = (ListView) frag(main.get(), OrderFragment.class).getView().findViewById(R.id.list_user_dingdan);
		shadowOf(list).populateItems();
		return list;
	}

	/** The list row of the order (the list is newest first). */
	private static View row(ListView list, int index) {
		// getChildAt counts only visible children, so the adapter index is shifted by the first
		// visible position. For index 11 with rows 2 to 11 on screen, this reads child 9; it gives
		// null for a row off screen.
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.order_status)).getText().toString();
	}

	/**
	 * The comment screen must first refuse an empty comment with a toast, then accept a 4-star
	 * comment with the given text and finish with RESULT_OK.
	 */
	private void comment(Intent started, String text) {
		CommentActivity c = start(CommentActivity.class, started);
		c.findViewById(R.id.comment_submit).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		((RatingBar) c.findViewById(R.id.comment_rating)).setRating(4);
		((EditText) c.findViewById(R.id.comment_content)).setText(text);
		c.findViewById(R.id.comment_submit).performClick();
		settle();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(c).getResultCode());
	}

	@Test
	public void ordersTabShowsStatesGoesToPayAndComments() throws Exception {
		String token = login();
		// Five orders are made, oldest to newest: finished, canceled, cash on delivery, paid,
		// waiting. The tab lists them newest first, so row 0 is the waiting order and row 4 the
		// finished one.
		String done = finished(token);
		String canceled = order(token, "1", "1002:1");
		checkout(token, canceled, 2); // cash on delivery, then canceled
		call("DELETE", "orders/" + canceled + "?access_token=" + token, null);
		String cash = order(token, "1", "1003:1");
		checkout(token, cash, 2);
		String paid = order(token, "1", "1001:1");
		checkout(token, paid, 1);
		server.markPaid(paid);
		String waiting = order(token, "1", "1001:1");
		checkout(token, waiting, 1);
		ListView list = ordersTab();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("等待支付", status(row(list, 0)));
		assertEquals("正在配送", status(row(list, 1)));
		assertEquals("货到付款", status(row(list, 2)));
		assertEquals("订单已取消", status(row(list, 3)));
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.go_pay_btn).getVisibility());
		assertEquals("订单已完成", status(row(list, 4)));
		assertTrue(texts(row(list, 0)).contains("湘味小厨|"));

		row(list, 0).findViewById(R.id.go_pay_btn).performClick();
		Intent pay = nextStarted();
		assertEquals(ChoicePaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(waiting, pay.getStringExtra("number"));
		// The pay button passes the order number and the amount due: 53 for one of variant 1001.
		assertEquals(53f, pay.getFloatExtra("price", 0), 0.001);

		View evaluate = row(list, 4).findViewById(R.id.envalu_tv);
		assertEquals(View.VISIBLE, evaluate.getVisibility());
		evaluate.performClick();
		// The main screen is paused and stopped as it would be under the comment screen. After the
		// restart the list must reload, so the finished order no longer offers an evaluation.
		main.pause().stop();
		comment(nextStarted(), "好吃");
		assertTrue(call("GET", "orders/" + done + "?access_token=" + token, null).contains("好吃"));
		main.restart().start().resume();
		settle();
		list = (ListView) frag(main.get(), OrderFragment.class).getView().findViewById(R.id.list_user_dingdan);
		shadowOf(list).populateItems();
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.envalu_tv).getVisibility());
	}

	private OrderDetailActivity detail(String number) {
		OrderDetailActivity d = start(OrderDetailActivity.class, new Intent().putExtra("number", number));
		settle();
		return d;
	}

	private static String state(OrderDetailActivity d) {
		return ((TextView) d.findViewById(R.id.order_state)).getText().toString();
	}

	@Test
	public void orderDetailShowsEachStateCancelsReceivesAndEvaluates() throws Exception {
		String token = login();
		String online = order(token, "1", "1001:1,1002:1");
		// The ¥85 order is checked out online with the balance applied, so ¥50 comes from the
		// balance and the pay button and payment screen ask for the remaining 35.
		checkout(token, online, 1, "&order[use_balance]=true"); // ¥50 of ¥85 from the balance
		OrderDetailActivity d = detail(online);
		assertEquals("等待支付", state(d));
		assertEquals("￥85.0", ((TextView) d.findViewById(R.id.all_price)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.pay_btn)).getText().toString().startsWith("去支付(还剩"));
		d.findViewById(R.id.pay_btn).performClick();
		Intent toPay = nextStarted();
		assertEquals(ChoicePaymentActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals(35f, toPay.getFloatExtra("price", 0), 0.001);
		// Cancelling asks for confirmation, and only the positive button cancels on the server.
		// Afterwards both this screen and a newly opened one show the canceled state, and the
		// cancel link is hidden.
		d.findViewById(R.id.cancer_tv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("canceled", server.orderStates(online).split("/")[0]);
		assertEquals("订单已取消", state(d));
		assertEquals(View.GONE, d.findViewById(R.id.cancer_tv).getVisibility());
		assertEquals("订单已取消", state(detail(online)));

		String cash = order(token, "1", "1003:1");
		checkout(token, cash, 2);
		assertEquals("货到付款", state(detail(cash)));
		String paid = order(token, "1", "1002:1");
		checkout(token, paid, 1);
		server.markPaid(paid);
		assertEquals("宝贝正准备配送", state(detail(paid)));

		// Once the order ships, the main button confirms receipt. Tapping it moves the order to
		// finished/paid/shipped and shows the evaluate button.
		server.ship(paid);
		d = detail(paid);
		assertEquals("宝贝正在配送中", state(d));
		assertEquals("确认收货", ((TextView) d.findViewById(R.id.pay_btn)).getText().toString());
		d.findViewById(R.id.pay_btn).performClick();
		settle();
		assertEquals("finished/paid/shipped", server.orderStates(paid));
		assertEquals("订单已完成", state(d));
		assertEquals(View.VISIBLE, d.findViewById(R.id.evaluate_btn).getVisibility());
		d.findViewById(R.id.evaluate_btn).performClick();
		Intent toComment = nextStarted();
		assertEquals(CommentActivity.class.getName(), toComment.getComponent().getClassName());
		// The comment is posted through the API instead of the comment screen, and a RESULT_OK
		// result is then handed back. The screen hides its bottom bar, and a new detail screen
		// sees the comment and hides the evaluate button.
		call("POST", "orders/" + toComment.getStringExtra("number") + "/comment", "access_token=" + token + "&comment[rating]=4&comment[content]=很快");
		shadowOf(d).receiveResult(toComment, android.app.Activity.RESULT_OK, null);
		assertEquals(View.GONE, d.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.GONE, detail(paid).findViewById(R.id.evaluate_btn).getVisibility());
	}

	@Test
	public void ordersPageByTenAndStopAtTheEnd() throws Exception {
		String token = login();
		ListView list = ordersTab();
		assertEquals(View.GONE, list.getVisibility()); // no orders yet
		// One finished order plus eleven waiting orders from shop 2 make 12 orders: a first page
		// of 10 and a second page of 2.
		finished(token);
		for (int i = 0; i < 11; i++) checkout(token, order(token, "2", "2001:2"), 1);
		OrderFragment f = frag(main.get(), OrderFragment.class);
		PullToRefreshLayout refresh = (PullToRefreshLayout) f.getView().findViewById(R.id.refresh_view);
		// The refresh is driven through the fragment's listener directly. It loads the first page
		// and shows the list in place of the empty notice.
		f.new MyListener().onRefresh(refresh);
		settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.tongzhi_dingdan_nothing).getVisibility());
		assertEquals(10, list.getAdapter().getCount());
		// The stored token is replaced so the server rejects the next request. The count of 12
		// after the retry shows that the failed request lost no page.
		app.getSharedPreferences("token_info", 0).edit().putString("access_token", "stale").commit();
		f.new MyListener().onLoadMore(refresh); // fails: the next pull-up asks for the same page
		settle();
		login();
		f.new MyListener().onLoadMore(refresh);
		settle();
		shadowOf(list).populateItems();
		assertEquals(12, list.getAdapter().getCount());
		// scrolled to the end, the finished order's row is one that showed a waiting order
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		while (list.getLastVisiblePosition() < 11) list.scrollListBy(20);
		assertEquals("订单已完成", status(row(list, 11)));
		assertEquals(View.GONE, row(list, 11).findViewById(R.id.go_pay_btn).getVisibility());
		// With all 12 orders loaded, one more load-more only shows the end toast.
		f.new MyListener().onLoadMore(refresh);
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());
		// The refresh runs without settle(), so it is still pending while row 10 is opened and
		// paid. Once it settles, it replaces the list with the first page of 10 rows.
		f.new MyListener().onRefresh(refresh);
		list.performItemClick(row(list, 10), 10, 10); // while the pull-down waits, the shown rows still open
		assertEquals(OrderDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(list, 10).findViewById(R.id.go_pay_btn).performClick();
		assertEquals(ChoicePaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
		settle();
		assertEquals(10, ((ListView) f.getView().findViewById(R.id.list_user_dingdan)).getAdapter().getCount());
	}
}
