/*
 * Drives the account screens under Robolectric against the stub server held in the shared `server`
 * field. Each test logs in first, then starts screens with `start`, clicks their views and calls
 * `settle` before asserting. Results are checked twice: once in what the screen shows, and once in
 * what the server holds, read back through `call` or `server`. Several tests end by stopping the
 * server, to check what a screen keeps or shows when a load fails.
 */
package com.torbedor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.AppTest;
import com.torbedor.shejianmall.R;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.user.activity.AttentionsActivity;
import com.torbedor.user.activity.EnvelopeActivity;
import com.torbedor.user.activity.JifenActivity;
import com.torbedor.user.activity.MembershipActivity;
import com.torbedor.user.activity.RechargeSuccessActivity;
import com.torbedor.user.activity.WalletActivity;
import com.torbedor.user.info.AddressActivity;
import com.torbedor.user.info.AllAdressActivity;
import com.torbedor.web.modle.Address;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The account screens (wallet, gift card, coupons, points, followed shops, addresses) and the boot receiver. */
public class AccountTest extends AppTest {

	/**
	 * The seed account starts with a balance of 50 from a single history entry. Redeeming one gift
	 * card worth 100 raises it to 150. Redeeming the same card again changes nothing, and the
	 * refusal appears in a dialog instead of opening another screen.
	 */
	@Test
	public void walletShowsTotalAndHistoryAndGiftCardCreditsOnce() throws Exception {
		login();
		WalletActivity w = start(WalletActivity.class, null);
		settle();
		String shown = texts(w.findViewById(R.id.scrollView1));
		// The check looks for the balance, the two headings and the seed's one history row as
		// neighbouring texts, in this order, with | between them.
		assertTrue(shown, shown.contains("|50.0|礼品卡充值|余额明细|开户赠送余额|￥50.0|"));
		w.findViewById(R.id.wallet_btn).performClick();
		// The intent the wallet button started is passed to `start`, so the membership screen gets
		// whatever extras the wallet put on it.
		MembershipActivity m = start(MembershipActivity.class, nextStarted());
		m.findViewById(R.id.btn_commit).performClick();
		// Empty number and password are refused with a toast before anything is sent, which is why
		// no `settle` is needed here.
		assertEquals("请填充卡号和密码", ShadowToast.getTextOfLatestToast());
		redeem(m, "8888000011112222", "666888");
		// A valid card opens the success screen and empties the number field, and the server's
		// balance becomes 50 + 100 = 150.
		assertEquals(RechargeSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", ((EditText) m.findViewById(R.id.edit_num)).getText().toString());
		assertEquals(150f, server.balance(MOBILE), 0.001);
		// The second redemption of the same number gets no success screen; the retry button of the
		// dialog shown only closes it, and the balance stays at 150.
		redeem(m, "8888000011112222", "666888"); // used already
		assertEquals(null, nextStarted());
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		retry.findViewById(R.id.retry_btn).performClick();
		assertFalse(retry.isShowing());
		assertEquals(150f, server.balance(MOBILE), 0.001);
		// A new wallet screen loads everything again, so the new total and the newest history row,
		// the card's ￥100.0, come from the server.
		w = start(WalletActivity.class, null);
		settle();
		shown = texts(w.findViewById(R.id.scrollView1));
		assertTrue(shown, shown.contains("|150.0|礼品卡充值|余额明细|礼品卡充值 8888000011112222|￥100.0|"));
	}

	/**
	 * Types the card number and password, submits, and settles so that the server's answer is
	 * handled before the caller asserts.
	 */
	private void redeem(MembershipActivity m, String number, String password) {
		((EditText) m.findViewById(R.id.edit_num)).setText(number);
		((EditText) m.findViewById(R.id.edit_pwd)).setText(password);
		m.findViewById(R.id.btn_commit).performClick();
		settle();
	}

	/**
	 * The seed holds three coupons, which fit on one page. Pulling up ends at once with a toast,
	 * and pulling down reloads page 1 and still gives three rows. The points screen's back view
	 * finishes it. Expiry times in the "+08:00" form are shown whole, and a refresh with no server
	 * ends with the network error.
	 */
	@Test
	public void couponsAndPointsScreens() throws Exception {
		login();
		EnvelopeActivity e = start(EnvelopeActivity.class, null);
		settle();
		ListView list = (ListView) e.findViewById(R.id.user_coupon_list);
		assertEquals(3, list.getAdapter().getCount());
		String shown = texts(list);
		// Each coupon shows as amount, unit and title, and with the seed's "+0800" offset the
		// expiry is cut to its date.
		assertTrue(shown, shown.startsWith("3|元|无门槛3元|") && shown.contains("|5|元|满20减5元|2030-12-31过期|"));
		pull(e.findViewById(R.id.refresh_view), -600); // one page only: loading more ends at once
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());
		pull(e.findViewById(R.id.refresh_view), 600); // a refresh starts again from page 1
		settle();
		assertEquals(3, ((ListView) e.findViewById(R.id.user_coupon_list)).getAdapter().getCount());

		JifenActivity j = start(JifenActivity.class, null);
		j.findViewById(R.id.wode_jifen_fanhui).performClick();
		assertTrue(j.isFinishing());

		// The seed is swapped for one whose offsets carry a colon; such a time is not cut, as the
		// check below shows, so login and screen must start again on the new data.
		restartOn(seedText().replace("+0800\"", "+08:00\"")); // the seed's times in the "+08:00" form
		login();
		e = start(EnvelopeActivity.class, null);
		settle();
		assertTrue(texts(e.findViewById(R.id.user_coupon_list)).contains("|2030-12-31T23:59:59.000+08:00过期|"));

		// With the server gone, the refresh gets no answer, and `refreshFails` checks that the
		// list still returns to its place.
		server.stop(); // no network: a refresh ends with the error
		refreshFails(e, R.id.user_coupon_list);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	/** A pull-down refresh that cannot load ends: the list is back in its place. */
	private static void refreshFails(Activity a, int list) {
		pull(a.findViewById(R.id.refresh_view), 600);
		settle();
		// Idling 50 ms more lets any delayed step that ends the refresh run; a list top of 0 means
		// nothing is left pulled down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(0, a.findViewById(list).getTop());
	}

	/**
	 * Three shops are followed through the API; the screen lists all three on one page, and a
	 * tapped row opens that shop. After the server is stopped, a failed refresh leaves the rows in
	 * place, and they still open their shops.
	 */
	@Test
	public void followedShopsArePagedAndOpenTheShop() throws Exception {
		String token = login();
		// The likes are posted straight to the server with the login token, before the screen
		// exists, so its first load already holds three shops.
		for (String id : new String[] { "2", "4", "1" }) call("POST", "account/likes", "likeable_type=shop&likeable_id=" + id + "&access_token=" + token);
		AttentionsActivity a = start(AttentionsActivity.class, null);
		settle();
		ListView list = (ListView) a.findViewById(R.id.list_attention);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(texts(list), texts(list).startsWith("湘味小厨|"));
		pull(a.findViewById(R.id.refresh_view), -600);
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());
		pull(a.findViewById(R.id.refresh_view), 600);
		settle();
		list = (ListView) a.findViewById(R.id.list_attention);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 of the list is shop "4", and the shop screen gets that id in the "shopId" extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("4", shop.getStringExtra("shopId"));

		server.stop(); // no network: a refresh ends, and the shops shown still open
		refreshFails(a, R.id.list_attention);
		// The rows from the earlier load survive the failed refresh: row 0 still opens shop "1".
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("1", nextStarted().getStringExtra("shopId"));
	}

	/**
	 * Adds an address, edits it, then deletes the seed address. A new address is refused until a
	 * place is picked, and an edit keeps the picked place and its coordinates. A row swiped open
	 * shows a delete button. A reload whose answer holds no address list leaves the rows as they
	 * were.
	 */
	@Test
	public void addressesAddEditAndDelete() throws Exception {
		String token = login();
		AllAdressActivity all = start(AllAdressActivity.class, null);
		settle();
		ListView list = (ListView) all.findViewById(R.id.address_list);
		assertEquals(1, list.getAdapter().getCount());
		all.findViewById(R.id.address_plus).performClick();
		AddressActivity add = start(AddressActivity.class, nextStarted());
		// Name, phone, region and the detail "8号" are typed, but saving is refused because no
		// place has been picked yet.
		fill(add, "小红", "13700137000", "湖南省长沙市");
		((EditText) add.findViewById(R.id.edit_address)).setText("8号");
		add.findViewById(R.id.address_save).performClick(); // no location picked yet
		assertEquals("字段不能为空", ShadowToast.getTextOfLatestToast());
		// The detail field starts a search screen for a result; the reply carries the place name
		// and its longitude and latitude.
		add.findViewById(R.id.edit_xiangxidizhi).performClick();
		Intent search = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", "坡子街")
				.putExtra("longitude", 112.968).putExtra("latitude", 28.191));
		add.findViewById(R.id.address_save).performClick();
		settle();
		assertTrue(add.isFinishing());
		JSONArray held = addresses(token);
		assertEquals(2, held.length());
		// The stored address is the picked place followed by the typed detail: "坡子街" + "8号" gives
		// "坡子街8号", and it is second on the server's list.
		assertEquals("坡子街8号", held.getJSONObject(1).getString("address"));
		assertEquals(28.191, held.getJSONObject(1).getJSONObject("geo").getDouble("latitude"), 1e-6);

		all = start(AllAdressActivity.class, null); // tap a row to edit it
		settle();
		list = (ListView) all.findViewById(R.id.address_list);
		// Tapping row 1 opens the edit screen filled with that address, starting with its name.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AddressActivity edit = start(AddressActivity.class, nextStarted());
		assertEquals("小红", ((EditText) edit.findViewById(R.id.edit_shouhuoren)).getText().toString());
		fill(edit, "小红红", "13700137000", "湖南省长沙市");
		edit.findViewById(R.id.address_save).performClick();
		settle();
		JSONObject edited = addresses(token).getJSONObject(1);
		assertEquals("小红红", edited.getString("name"));
		// Only the name was changed, yet the address text and the latitude held on the server stay
		// the same.
		assertEquals("坡子街8号", edited.getString("address")); // the location and its coordinates are kept
		assertEquals(28.191, edited.getJSONObject("geo").getDouble("latitude"), 1e-6);

		// A controller is kept for this screen so that it can later be paused and resumed to make
		// it load again.
		ActivityController<AllAdressActivity> c = Robolectric.buildActivity(AllAdressActivity.class).setup();
		all = c.get(); // swipe the first row open and delete it
		settle();
		list = (ListView) all.findViewById(R.id.address_list);
		View row = list.getChildAt(0);
		// Dragging 180 px left from x 200 through the middle of row 0 opens its menu, which is the
		// row's second child; the menu's second child is the delete button.
		drag(list, 200, row.getTop() + row.getHeight() / 2f, -180, 0);
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(1).performClick();
		settle();
		assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
		// The deleted row leaves the adapter at once, and the server keeps only the edited
		// address.
		assertEquals(1, list.getAdapter().getCount());
		held = addresses(token);
		assertEquals(1, held.length());
		assertEquals("小红红", held.getJSONObject(0).getString("name"));

		// The new server takes over the same port, so the app still reaches it; it answers every
		// path with the 2-byte body "{}", which matches the length sent in the header.
		int port = server.port(); // a reload answered with no address list keeps the rows, which still open
		server.stop();
		HttpServer bare = HttpServer.create(new InetSocketAddress(port), 0);
		bare.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("{}".getBytes()); x.close(); });
		bare.start();
		try {
			// Pause and resume make the list load again; because the answer has no "addresses",
			// the rows stay, and row 0 still opens the edit screen with its Address extra.
			c.pause().resume();
			settle();
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals("小红红", ((Address) nextStarted().getSerializableExtra("address")).getName());
		} finally {
			// Stopped in `finally`, so the port is freed even when an assertion fails.
			bare.stop(0);
		}
	}

	/**
	 * Exactly one receiver is declared for BOOT_COMPLETED. It is created by class name through its
	 * no-argument constructor and called directly, and its first log line under the
	 * "AutoStartReceiver" tag is checked.
	 */
	@Test
	public void bootBroadcastIsLogged() throws Exception {
		// the system hands BOOT_COMPLETED to the receivers the manifest declares for it
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
		assertEquals("开机启动", ShadowLog.getLogsForTag("AutoStartReceiver").get(0).msg);
	}

	private static void fill(AddressActivity a, String name, String phone, String city) {
		((EditText) a.findViewById(R.id.edit_shouhuoren)).setText(name);
		((EditText) a.findViewById(R.id.edit_shounum)).setText(phone);
		((EditText) a.findViewById(R.id.edit_shengshi)).setText(city);
	}

	/**
	 * Reads the user's addresses straight from the server, independent of any screen.
	 */
	private JSONArray addresses(String token) throws Exception {
		return new JSONObject(call("GET", "account/addresses?access_token=" + token, null)).getJSONArray("addresses");
	}
}
