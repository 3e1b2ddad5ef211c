/*
 * Exercises MainActivity's own behaviour: tabs that need a login, the badge of unpaid orders, the
 * dialog for new coupons, the update prompt with its download, and leaving with two presses of
 * back. The tests prepare state on the server through HomeBase.http, or by setting the static
 * UserHelper.user, before the screen is launched. Then they check the dialogs, toasts, intents or
 * fragments that result. The last test turns System.exit into an exception, so that the JVM keeps
 * running while the exit is observed.
 */
package com.torbedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.torbedor.found.FoundFragment;
import com.torbedor.notify.NoticeFactroy;
import com.torbedor.order.OrderFragment;
import com.torbedor.registlogoin.RegistAndLogoinActivity;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.user.UserFragment;
import com.torbedor.user.UserHelper;
import com.torbedor.user.activity.EnvelopeActivity;
import com.torbedor.web.modle.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bottom tabs, the unpaid-order badge, the new-coupon dialog, the update prompt, back twice. */
public class MainScreenTest extends HomeBase {

	@Test
	public void orderAndProfileTabsNeedALogin() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.fra_order).performClick();
		// Before a login, the order and profile tabs each start the login screen and do not switch
		// fragments.
		assertEquals(RegistAndLogoinActivity.class.getName(), target(nextStarted()));
		main.findViewById(R.id.fra_user).performClick();
		assertEquals(RegistAndLogoinActivity.class.getName(), target(nextStarted()));
		main.findViewById(R.id.fra_found).performClick();
		settle();
		// The discover tab needs no login, so its fragment is the one placed in R.id.top.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.top) instanceof FoundFragment);
		login();
		main.findViewById(R.id.fra_order).performClick();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.top) instanceof OrderFragment);
		main.findViewById(R.id.fra_user).performClick();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.top) instanceof UserFragment);
		// After the login no more login screens are started.
		assertNull(nextStarted());
	}

	@Test
	public void theBadgeCountsUnpaidOnlineOrders() throws Exception {
		String token = login();
		for (String pay : new String[] { "1", "1", "2" }) { // two online, one cash on delivery
			// Each pass creates an order for one unit of variant 1001 at shop 1 and checks it out
			// with the given payment method.
			String number = new JSONObject(http("POST", "orders", token, "shop_id", "1", "line_items[0][variant_id]", "1001",
					"line_items[0][quantity]", "1")).getString("number");
			http("PUT", "orders/" + number + "/checkout", token, "order[ship_address_attributes][name]", "小明",
					"order[ship_address_attributes][phone]", MOBILE, "order[ship_address_attributes][address]", "五一大道100号",
					"order[payment_method_id]", pay);
		}
		server.markPaid(firstOnline(token)); // one online order paid: one left unpaid
		MainActivity main = openMain();
		waitFor(() -> NoticeFactroy.ordersnumView.isShown());
		// Three orders minus one paid online order minus the one cash order leaves 1.
		assertEquals("1", NoticeFactroy.ordersnumView.getText().toString());
		main.findViewById(R.id.fra_order).performClick();
		settle();
		// Opening the order tab hides the badge.
		assertFalse(NoticeFactroy.ordersnumView.isShown());
	}

	private String firstOnline(String token) throws Exception {
		org.json.JSONArray orders = new JSONObject(http("GET", "orders", token)).getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++)
			if ("PaymentMethod::Online".equals(orders.getJSONObject(i).getJSONObject("payment_method").getString("type")))
				return orders.getJSONObject(i).getString("number");
		// Null means that no order paid online was found; markPaid then gets null.
		return null;
	}

	@Test
	public void moreCouponsOnTheServerShowTheDialogThatOpensCoupons() throws Exception {
		login();
		UserHelper.user = new User();
		// A count of 1 below what the server holds makes MainActivity show the dialog at start.
		UserHelper.user.setUser_coupons_count(1);
		start(MainActivity.class, null);
		settle();
		Dialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		dlg.getWindow().findViewById(R.id.coupon_go_tv).performClick();
		assertEquals(EnvelopeActivity.class.getName(), target(nextStarted()));
		dlg.getWindow().findViewById(R.id.colose_img).performClick();
		assertFalse(dlg.isShowing());

		UserHelper.user.setUser_coupons_count(3); // as many as the server holds: no dialog
		start(MainActivity.class, null);
		settle();
		// The check is for the same object: any new dialog would become the latest.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dlg);

		// A user file another app left in shared storage is not taken as the logged-in user.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "userInfo.text")))) {
			out.writeObject(new User());
		}
		start(MainActivity.class, null);
		settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dlg);
	}

	@Test
	public void aNewerVersionIsOfferedAndItsDownloadGoesToTheInstaller() {
		// The server is made to offer a newer build, so MainActivity's version check shows the
		// prompt when it starts.
		server.setLatest(2, false);
		start(MainActivity.class, null);
		settle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的软件包，快下载吧~", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test waits for the installer intent rather
		// than checking it at once.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent points at the downloaded file, and a length above 0 shows that it was
		// written.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		settle();
		SecurityManager before = System.getSecurityManager();
		// All permissions are allowed except exit, which throws, so the activity's System.exit can
		// be caught with its status.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			back(main);
			assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
			// Sleeping 2100 ms puts the second press outside the 2 second window, so it counts as
			// a new first press.
			Thread.sleep(2100); // the screen reads the wall clock
			ShadowToast.reset();
			back(main); // too late: asks again (an exit here fails the test)
			assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				back(main);
				throw new AssertionError("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			// The earlier manager is put back in finally, or the throwing exit check would stay in
			// force for later tests.
			System.setSecurityManager(before);
		}
		// The activity is finishing after the exit call has been made.
		assertTrue(main.isFinishing());
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
