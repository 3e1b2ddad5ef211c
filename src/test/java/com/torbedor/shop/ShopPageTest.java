/*
 * Tests the shop page: its announcement dialog, the follow, shortcut and search menu, the comments
 * tab and its paging, and the details tab's photos, map and dialer. open() starts ShopMainActivity
 * for a shop id and lets its loads finish. menu() opens the popup menu and taps one entry,
 * returning that entry's label as it read before the tap. Results are checked on screen and, for
 * follows and comments, through the server API.
 */
package com.torbedor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torbedor.found.FoodSearchResultActivity;
import com.torbedor.found.showimage.ImagePagerActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shopping.ProductDetailActivity;
import com.torbedor.shopping.details.CommentFragment;
import com.torbedor.shopping.details.ShopAddressActivity;
import com.torbedor.shopping.details.ShopDetailFragment;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.web.modle.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopPageTest extends ShopBase {
	private ShopMainActivity open(String shopId) {
		ShopMainActivity a = start(ShopMainActivity.class, new Intent().putExtra("shopId", shopId));
		settle();
		return a;
	}

	/** Taps the shop menu's item (0 follow, 1 shortcut, 2 search) and gives its label. */
	private String menu(ShopMainActivity a, int item) {
		// The label is read before the tap, so the follow entry reports the state before toggling:
		// "+关注" when not followed, "取消关注" when followed.
		a.findViewById(R.id.iv_menu).performClick();
		PopupWindow pw = shadowOf(app).getLatestPopupWindow();
		TextView tapped = (TextView) ((ViewGroup) pw.getContentView()).getChildAt(item);
		String label = tapped.getText().toString();
		tapped.performClick();
		settle();
		return label;
	}

	@Test
	public void shopPageAnnouncementFollowShortcutAndSearch() throws Exception {
		String token = login();
		ShopMainActivity a = open("1");
		assertEquals("湘味小厨", ((TextView) a.findViewById(R.id.shop_name_tv)).getText().toString());
		a.findViewById(R.id.advertisemet_tv).performClick();
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("本店新开张，欢迎品尝", ((TextView) dlg.findViewById(R.id.advertisement_detail_tv)).getText().toString());
		dlg.findViewById(R.id.close_img).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals("+关注", menu(a, 0));
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("GET", "account/likes?access_token=" + token, null).contains("湘味小厨"));
		assertEquals("取消关注", menu(a, 0));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(call("GET", "account/likes?access_token=" + token, null).contains("湘味小厨"));

		menu(a, 1);
		// The shortcut broadcast is not recorded at once, so the test waits until one exists
		// before reading it.
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("湘味小厨", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut opens the lead activity with the shop id, not the shop page itself.
		assertEquals("com.torbedor.shejianmall.leader.LeadActivity", target.getComponent().getClassName());
		assertEquals("1", target.getStringExtra("shopId"));

		menu(a, 2);
		FoodSearchResultActivity s = start(FoodSearchResultActivity.class, nextStarted());
		((EditText) s.findViewById(R.id.search_edit)).setText("牛");
		s.findViewById(R.id.search_layout).performClick();
		settle();
		ListView list = (ListView) s.findViewById(R.id.search_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list).contains("小炒黄牛肉|嫩滑香辣|￥32.0"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", ((Product) detail.getSerializableExtra("goods")).getId());
		ProductDetailActivity d = start(ProductDetailActivity.class, detail);
		assertTrue(texts(d.getWindow().getDecorView()).contains("小炒黄牛肉"));
	}

	@Test
	public void commentsTabPagesAndDetailsTabOpensPhotosAddressAndDialer() throws Exception {
		restartOn(seedText().replace("+0800\"", "+08:00\"")); // the seed's times in the "+08:00" form
		String token = login();
		// Nine finished orders, each with a comment, give shop 1 eleven comments in all: a first
		// page of 10 and one more on load-more. After that, another load-more only shows the end
		// toast.
		for (int i = 0; i < 9; i++) {
			String n = finished(token);
			call("POST", "orders/" + n + "/comment", "access_token=" + token + "&comment[rating]=5&comment[content]=第" + i + "条");
		}
		ShopMainActivity a = open("1");
		CommentFragment cf = frag(a, CommentFragment.class);
		ListView comments = (ListView) cf.getView().findViewById(R.id.shop_comment_list);
		assertEquals(10, comments.getAdapter().getCount());
		PullToRefreshLayout refresh = (PullToRefreshLayout) cf.getView().findViewById(R.id.refresh_view);
		cf.new MyListener().onLoadMore(refresh);
		settle();
		assertEquals(11, comments.getAdapter().getCount());
		// Row 10, brought in by load-more, shows its time in the "+08:00" offset form.
		assertTrue(texts(comments.getAdapter().getView(10, null, comments)).contains("+08:00|"));
		cf.new MyListener().onLoadMore(refresh);
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.right).performClick();
		settle();
		View details = frag(a, ShopDetailFragment.class).getView();
		String shown = texts(details);
		assertTrue(shown, shown.contains("新用户下单送米饭") && shown.contains("满50送凉菜一份") && shown.contains("正宗湘菜，现炒现做"));
		RatingBar stars = (RatingBar) details.findViewById(R.id.shop_average_rb); // as many stars as the average, all filled
		assertEquals(5, stars.getNumStars());
		assertEquals(5f, stars.getRating(), 0.01);
		GridView grid = (GridView) details.findViewById(R.id.heng_gridview);
		// Tapping photo 1 of 2 opens the pager at index 1, shown as "2/2" because the indicator
		// counts from 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent photos = nextStarted();
		assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(1, photos.getIntExtra("image_index", 0));
		assertEquals(2, photos.getStringArrayListExtra("image_urls").size());
		ImagePagerActivity pager = start(ImagePagerActivity.class, photos);
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.image_pager_indicator)).getText().toString());
		details.findViewById(R.id.shop_adress_map).performClick();
		Intent map = nextStarted();
		assertEquals(ShopAddressActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(112.9815, map.getDoubleExtra("longlatiude", 0), 1e-6);
		ShopAddressActivity where = start(ShopAddressActivity.class, map);
		assertEquals("湘味小厨", ((TextView) where.findViewById(R.id.shop_address_title)).getText().toString());
		// The map click reads the Shop held in the fragment's arguments, so clearing its private
		// geo field by reflection makes the click start nothing.
		java.lang.reflect.Field geo = com.torbedor.web.modle.Shop.class.getDeclaredField("geo");
		geo.setAccessible(true); // a shop without location data has no map to open
		geo.set(frag(a, ShopDetailFragment.class).getArguments().getSerializable("Shop"), null);
		details.findViewById(R.id.shop_adress_map).performClick();
		assertNull(nextStarted());
		// The phone entry opens the dialer with the shop's number; it does not place the call.
		details.findViewById(R.id.shop_phone).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0731-88880001", dial.getDataString());

		// a failed load-more ends its indicator and asks for the same page again
		ListView first = (ListView) frag(open("1"), CommentFragment.class).getView().findViewById(R.id.shop_comment_list);
		// A new shop page loads its first comments, then the server is stopped so that the pull-up
		// load-more fails.
		server.stop();
		// Selecting the last of the 10 rows and letting the looper run puts the list at its end,
		// so a pull of -500 on its parent is a pull-up.
		first.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		pull((View) first.getParent(), -500);
		settle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		// A top of 0 means the load-more indicator was pulled back after the failure.
		assertEquals(0, first.getTop());
		ShadowToast.reset();
		pull((View) first.getParent(), -500);
		settle();
		// The second pull-up also fails but shows no end toast, because the failed page is asked
		// for again instead of being taken as the end.
		assertFalse(ShadowToast.showedToast("已经到底了!"));
	}
}
