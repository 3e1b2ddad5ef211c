/*
 * Checks the home tab's nearby-shop list from the first location fix through address changes,
 * paging, failed pulls and category filters, and then the list of followed shops. Every test
 * starts with HomeBase.openMain and waits on the list count, because the rows arrive from the
 * server. Paging uses the enlarged seed: 17 open shops, shown as a page of 10 and then 7. The
 * tests check rows as the text "name|...|...", either built from the adapter (row) or taken from
 * the laid-out children (shown). The helpers at the end find the category tabs' views by their
 * text or their order.
 */
package com.torbedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.found.AddressSearchActivity;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shopping.CloudSearchActivity;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.user.activity.AttentionsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends HomeBase {

	@Test
	public void nearbyShopsShowAfterTheFixAndOpen() {
		// A cart row for shop 1 with three of goods 1001 is written before launch, so the first
		// row shows that count as "|3|".
		ContentValues cv = new ContentValues();
		cv.put("goodsId", "1001");
		cv.put("shopId", "1");
		cv.put("variant_id", "1001");
		cv.put("count", 3);
		new ShoppingCart(app, null, false).insertToSql(cv);
		MainActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.list_shop);
		waitFor(() -> count(list) == 5);
		assertEquals("五一广场", ((TextView) main.findViewById(R.id.user_location)).getText().toString());
		String first = row(list, 0);
		assertTrue(first, first.contains("湘味小厨") && first.contains("距我522m配送需15分钟") && first.contains("|3|")
				&& first.contains("新用户下单送米饭") && first.contains("满50送凉菜一份") && first.contains("售出"));
		assertTrue(row(list, 1), row(list, 1).contains("老长沙米粉") && row(list, 1).contains("距我1.5km配送需25分钟"));

		tapRow(list, 0);
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), target(shop));
		assertEquals("1", shop.getStringExtra("shopId"));
		main.findViewById(R.id.map_tv).performClick();
		assertEquals(CloudSearchActivity.class.getName(), target(nextStarted()));

		// Back on the home tab after another tab: the last nearby answer is shown again.
		main.findViewById(R.id.fra_found).performClick();
		settle();
		main.findViewById(R.id.fra_shopping).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView again = (ListView) main.findViewById(R.id.list_shop);
		assertEquals(5, count(again));
		assertTrue(row(again, 0).contains("湘味小厨"));
		MainActivity next = openMain(); // a later launch shows the last answer and reloads here, not at 0,0
		// The pull-down needs the fix from this launch, or the reload would not return the same 5
		// shops.
		pull(next.findViewById(R.id.main_pull_refresh_view), 500);
		settle();
		assertEquals(5, count((ListView) next.findViewById(R.id.list_shop)));
	}

	@Test
	public void anotherAddressListsTheShopsThereWithDistanceAndTime() {
		MainActivity main = openMain();
		main.findViewById(R.id.layout_location).performClick();
		Intent pick = nextStarted();
		assertEquals(AddressSearchActivity.class.getName(), target(pick));
		// The picker's result carries the address and its coordinates, which the home tab uses
		// both as the shown location and as the point for the new search.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("address", "湖南大学").putExtra("longitude", 112.945).putExtra("latitude", 28.183));
		ListView list = (ListView) main.findViewById(R.id.list_shop);
		waitFor(() -> count(list) > 0 && row(list, 0).contains("甜心奶茶"));
		assertEquals("湖南大学", ((TextView) main.findViewById(R.id.user_location)).getText().toString());
		// 1037 m, 5933.. m: one truncated decimal in km; 5 km and more takes over an hour.
		assertTrue(row(list, 0), row(list, 0).contains("距我1.0km配送需20分钟"));
		String last = row(list, count(list) - 1);
		assertTrue(last, last.contains("橘洲鲜果") && last.contains("距我7.5km配送需1小时+"));
		assertEquals(5, count(list)); // 岳麓烧烤 (closed) is left out
	}

	@Test
	public void pullingUpPagesToTheEndAndPullingDownReloads() throws Exception {
		biggerSeed();
		MainActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.list_shop);
		View pullView = main.findViewById(R.id.main_pull_refresh_view);
		ScrollView scroll = (ScrollView) main.findViewById(R.id.scrollView1);
		// 17 shops are shown as 10 on the first page and 7 on the second, so one pull-up brings
		// the count to 17.
		waitFor(() -> count(list) == 10);
		toBottom(scroll);
		pull(pullView, -500);
		waitFor(() -> count((ListView) main.findViewById(R.id.list_shop)) == 17);
		toBottom(scroll);
		pull(pullView, -500);
		settle();
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());
		// After the last page another pull-up asks for nothing and only shows the toast.
		assertEquals(17, count(list));
		scroll.scrollTo(0, 0);
		pull(pullView, 500);
		waitFor(() -> count((ListView) main.findViewById(R.id.list_shop)) == 10);
		assertTrue(row(list, 0).contains("湘味小厨"));

		// another address: the next page and a picked category are searched there, the category kept
		main.findViewById(R.id.layout_location).performClick();
		shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("address", "湖南大学").putExtra("longitude", 112.945).putExtra("latitude", 28.183));
		waitFor(() -> count(list) == 10 && row(list, 0).contains("甜心奶茶"));
		toBottom(scroll);
		pull(pullView, -500);
		waitFor(() -> count(list) == 17);
		java.util.Set<String> names = new java.util.HashSet<String>();
		// The part before the first "|" is the shop's name; 17 different names show that the
		// second page repeats no shop from the first.
		for (int i = 0; i < 17; i++) names.add(row(list, i).split("\\|")[0]);
		assertEquals(17, names.size());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.search_class_view);
		findText(tabs, "分类").performClick();
		// The left list is the top category and the right list its subcategories; the positions
		// are those of the seed's category tree.
		tapRow((ListView) findList(tabs, 0), 1); // 美食
		tapRow((ListView) findList(tabs, 1), 2); // 快餐
		waitFor(() -> count(list) == 10);
		// All copies sit east of 湖南大学 (112.945), so the one with the lowest longitude, 分店11, is
		// the nearest and comes first.
		assertTrue(row(list, 0), row(list, 0).startsWith("分店11|") && row(list, 0).contains("距我4.5km"));
		toBottom(scroll);
		pull(pullView, -500);
		// The category gives 13 shops, so the second page adds 3 and ends with the farthest copy,
		// 分店22.
		waitFor(() -> count(list) == 13);
		assertTrue(row(list, 12), row(list, 12).startsWith("分店22|"));
		scroll.scrollTo(0, 0); // a pull-down reloads the first page of this place and category
		pull(pullView, 500);
		waitFor(() -> count(list) == 10);
		assertTrue(row(list, 0), row(list, 0).startsWith("分店11|") && row(list, 0).contains("距我4.5km"));
	}

	@Test
	public void aFailedPullEndsItsIndicatorKeepsItsPageAndTheRowsStillOpen() throws Exception {
		biggerSeed();
		MainActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.list_shop);
		View pullView = main.findViewById(R.id.main_pull_refresh_view);
		ScrollView scroll = (ScrollView) main.findViewById(R.id.scrollView1);
		waitFor(() -> count(list) == 10);
		// The pull-up runs against a stopped server, and settle lets that failure finish before
		// the seed is restored.
		server.stop();
		toBottom(scroll);
		pull(pullView, -500);
		settle();
		biggerSeed(); // the server is back
		toBottom(scroll);
		pull(pullView, -500); // the page that failed is asked again
		// 17 rows show that the failed page was not counted as loaded and that no rows were added
		// twice.
		waitFor(() -> count(list) == 17);
		server.stop();
		scroll.scrollTo(0, 0);
		pull(pullView, 500);
		settle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		// With the server stopped again, the pull-down fails as well, and the scroll view is
		// checked to be back at the top, so the indicator has ended.
		assertEquals(0, scroll.getTop());
		tapRow(list, 0);
		// The rows of the first page are still there after the failed reload, and row 0 still
		// opens shop 1.
		assertEquals("1", nextStarted().getStringExtra("shopId"));
	}

	@Test
	public void aPickedCategoryShowsOnlyItsShops() {
		MainActivity main = openMain();
		ListView list = (ListView) main.findViewById(R.id.list_shop);
		waitFor(() -> count(list) == 5);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.search_class_view);
		TextView tab = (TextView) findText(tabs, "分类");
		tab.performClick();
		ListView left = (ListView) findList(tabs, 0), right = (ListView) findList(tabs, 1);
		tapRow(left, 1); // 美食
		assertTrue(row(right, 2).contains("快餐"));
		tapRow(right, 2);
		// Only one shop of the plain seed matches 快餐.
		waitFor(() -> count((ListView) main.findViewById(R.id.list_shop)) == 1);
		// the row the list really shows: its own minimum, no promotions
		String burger = shown(list, 0);
		assertTrue(burger, burger.contains("麦香汉堡") && burger.contains("起送￥|25.0|") && !burger.contains("免费配送"));
		// The tab's caption takes the picked subcategory's name.
		assertEquals("快餐", tab.getText().toString());
		tab.performClick();
		tapRow((ListView) findList(tabs, 0), 0);
		// Row 0 on both sides is the "all" choice, which brings back the 5 shops that were shown
		// before the filter.
		tapRow((ListView) findList(tabs, 1), 0); // 所有
		waitFor(() -> count((ListView) main.findViewById(R.id.list_shop)) == 5);
		assertTrue(shown(list, 0), shown(list, 0).contains("湘味小厨") && shown(list, 0).contains("新用户下单送米饭"));
		assertTrue(shown(list, 3), shown(list, 3).contains("甜心奶茶|售出") && shown(list, 3).contains("免费配送"));
	}

	@Test
	public void twoFollowedShopsAndTheirCountOpenTheList() throws Exception {
		String token = login();
		// Three shops are followed, but the list shows only two of them, while the count text
		// shows all three.
		for (String id : new String[] { "1", "2", "4" }) http("POST", "account/likes", token, "likeable_type", "shop", "likeable_id", id);
		MainActivity main = openMain();
		waitFor(() -> main.findViewById(R.id.attention_shop).getVisibility() == View.VISIBLE);
		ListView followed = (ListView) main.findViewById(R.id.list_attention_shop);
		assertEquals(2, count(followed));
		assertTrue(row(followed, 0).contains("甜心奶茶"));
		TextView num = (TextView) main.findViewById(R.id.attention_num_tv);
		assertTrue(num.getText().toString(), num.getText().toString().contains("3"));
		num.performClick();
		assertEquals(AttentionsActivity.class.getName(), target(nextStarted()));
		// Row 1 of the followed list opens shop 2.
		tapRow(followed, 1);
		assertEquals("2", nextStarted().getStringExtra("shopId"));
		MainActivity next = openMain(); // a later launch: distances are from here
		String first = row((ListView) next.findViewById(R.id.list_attention_shop), 0);
		// The second launch has a fix, so the distance of the followed row is measured from 五一广场.
		assertTrue(first, first.contains("距我2.7km"));
	}

	/** The user scrolls the list to its end (after the list has been laid out). */
	private static void toBottom(ScrollView scroll) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		// ScrollView.scrollTo clamps to the largest offset its content allows, so a large number
		// means the bottom.
		scroll.scrollTo(0, 100000);
	}

	private static View findText(View v, String text) {
		// The search is depth first and returns the first TextView whose whole text matches, or
		// null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The n-th ListView under v (depth first). */
	private static View findList(View v, int n) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		lists(v, found);
		// The list is collected in full first, so an n past the number of lists found throws
		// IndexOutOfBoundsException.
		return found.get(n);
	}

	private static void lists(View v, java.util.List<View> into) {
		// A ListView is collected but not searched into, so lists nested inside a ListView are
		// never counted.
		if (v instanceof ListView) into.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), into);
	}
}
