/*
 * Tests the shop screen's dishes tab and its cart: tapping add and reduce, the category and cart
 * badges, the cart popup, the product detail screen, the minimum order, and the checkout that
 * creates a server order. ShoppingCart is also tested on its own for sums and counts per shop, per
 * category and per goods. openShop builds ShopMainActivity through setup and stores the
 * ProductFragment's view in the field tab, which tap, text and badge read, so openShop has to run
 * before them. Rows are found by the text "name|", from the joined texts that texts returns for a
 * view.
 */
package com.torbedor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbedor.shejianmall.R;
import com.torbedor.shop.cart.CommitOrderActivity;
import com.torbedor.shopping.ProductDetailActivity;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.shopping.details.ProductFragment;
import com.torbedor.shopping.details.SectionedBaseAdapter;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.web.modle.Order;
import com.torbedor.web.modle.Product;
import com.torbedor.web.modle.Variant;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CartTest extends ShopBase {
	/**
	 * Root view of the dishes fragment of the shop last opened by openShop.
	 */
	private View tab;

	/** The shown row of a list whose texts hold the name. */
	private static View row(View list, String name) {
		ViewGroup g = (ViewGroup) list;
		// Matching on name plus "|" keeps one dish name from matching another that starts with it;
		// only children that are already laid out are searched.
		for (int i = 0; i < g.getChildCount(); i++) if (texts(g.getChildAt(i)).contains(name + "|")) return g.getChildAt(i);
		throw new AssertionError(name + " not shown in " + texts(list));
	}

	private void tap(String dish, int button) {
		row(tab.findViewById(R.id.pinnedListView), dish).findViewById(button).performClick();
		settle();
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/** Shown text of the cart badge (the BadgeView beside the trolley). */
	private String badge() {
		// Reading every text under the trolley's parent also picks up the badge beside the
		// trolley, whose text is the cart's count.
		return texts((View) tab.findViewById(R.id.trolley_layout).getParent());
	}

	private ActivityController<ShopMainActivity> openShop(String id) {
		ActivityController<ShopMainActivity> c = Robolectric.buildActivity(ShopMainActivity.class,
				new Intent(app, ShopMainActivity.class).putExtra("shopId", id)).setup();
		settle();
		tab = frag(c.get(), ProductFragment.class).getView();
		return c;
	}

	@Test
	public void dishesTabCartPopupDetailAndGoPay() throws Exception {
		login();
		ActivityController<ShopMainActivity> c = openShop("1");
		ListView left = (ListView) tab.findViewById(R.id.left_listview);
		// Left row 1 is the 主食 category; the right list then shows that category's dishes.
		left.performItemClick(left.getChildAt(1), 1, 1);
		settle();
		tap("米饭", R.id.add_layout);
		tap("米饭", R.id.add_layout);
		tap("米饭", R.id.reduce_layout);
		ShoppingCart cart = new ShoppingCart(app, null, false);
		// Two adds and one reduce leave one 米饭 (goods 1004) in shop 1's cart.
		assertEquals(1, cart.getGoodsCount("1004", "1"));
		assertEquals("主食|1|", texts(left.getChildAt(1)));
		assertTrue(texts(row(tab.findViewById(R.id.pinnedListView), "米饭")).contains("单位:碗|"));
		// the section badge has the room its count needs
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		View count = ((ViewGroup) left.getChildAt(1).findViewById(R.id.class_num).getParent()).getChildAt(1);
		int w = count.getWidth(), h = count.getHeight();
		// measure(0, 0) passes UNSPECIFIED specs, which gives the view's natural size; the
		// laid-out size must be at least that, so the count is not cut off.
		count.measure(0, 0);
		assertTrue(w + "x" + h, w >= count.getMeasuredWidth() && h >= count.getMeasuredHeight());
		assertEquals("1|", badge());
		assertEquals("￥2.00", text(R.id.cart_price));
		// One 米饭 at 2 yuan against a minimum of 20 leaves 20 − 2 = 18 to go, so pay stays hidden.
		assertEquals("差18.0元起送", text(R.id.min_price_tv));
		assertEquals(View.GONE, tab.findViewById(R.id.gopay_layout).getVisibility());

		tab.findViewById(R.id.all_layout).performClick();
		PopupWindow pw = shadowOf(app).getLatestPopupWindow();
		ListView goods = (ListView) pw.getContentView().findViewById(R.id.goods_list);
		shadowOf(goods).populateItems();
		row(goods, "米饭").findViewById(R.id.add_layout).performClick();
		assertEquals(2, cart.getGoodsCount("1004", "1"));
		assertEquals("￥4.00", text(R.id.cart_price));
		assertEquals("2|", badge());
		// Removing from the popup empties shop 1's cart and closes the popup.
		goods.getChildAt(0).findViewById(R.id.cart_remove).performClick();
		assertFalse(pw.isShowing());
		assertEquals(0, cart.getShopCount("1"));
		assertEquals("0|", badge());

		left.performItemClick(left.getChildAt(0), 0, 0);
		settle();
		ListView right = (ListView) tab.findViewById(R.id.pinnedListView);
		View fish = row(right, "剁椒鱼头");
		// The item click needs the adapter position, which is the child index plus the first
		// visible position.
		right.performItemClick(fish, right.indexOfChild(fish) + right.getFirstVisiblePosition(), 0);
		Intent toDetail = nextStarted();
		assertEquals(20f, toDetail.getFloatExtra("minMoney", 0), 0);
		// The shop screen is paused and stopped while the detail screen is in front, as it would
		// be in the app.
		c.pause().stop();
		ProductDetailActivity d = start(ProductDetailActivity.class, toDetail);
		d.findViewById(R.id.product_detail_add).performClick();
		assertEquals("￥48.00", ((TextView) d.findViewById(R.id.product_detail_cart_price)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.product_detail_ok).getVisibility());
		d.findViewById(R.id.product_detail_ok).performClick();
		// The shop screen is resumed after the detail screen adds the dish, so its cart bar shows
		// the fish added there.
		c.restart().start().resume();
		settle();
		assertEquals("￥48.00", text(R.id.cart_price));
		assertEquals("1|", badge());
		assertEquals("招牌菜|1|", texts(left.getChildAt(0)));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.gopay_layout).getVisibility());

		tab.findViewById(R.id.gopay_layout).performClick();
		settle();
		Intent toCheckout = nextStarted();
		assertEquals(CommitOrderActivity.class.getName(), toCheckout.getComponent().getClassName());
		Order o = (Order) toCheckout.getSerializableExtra("order");
		// Tapping pay creates the order on the server, and the intent to checkout carries that
		// order with the server's number.
		assertEquals(server.lastOrderNumber(), o.getNumber());
		assertEquals("cart/waiting/pending", server.orderStates(o.getNumber()));
		assertEquals(53f, o.getTotal(), 0.001);
		// a row first bound to a dish without unit shows the next dish's unit
		SectionedBaseAdapter dishes = (SectionedBaseAdapter) right.getAdapter();
		((Product) dishes.getItem(1, 1)).getVariants().set(0, new Variant());
		// Passing the view built for position 6 as the view to reuse makes position 5 render into
		// a row that was already bound once.
		assertTrue(texts(dishes.getView(5, dishes.getView(6, null, right), right)).contains("单位:碗|"));
	}

	@Test
	public void cartBarOfAShopWithoutCategories() throws Exception {
		JsonObject seed = JsonParser.parseString(seedText()).getAsJsonObject();
		seed.getAsJsonArray("shops").get(0).getAsJsonObject().add("taxons", new JsonArray());
		// The server restarts with shop 1 having no categories, while shop 1 still has a row in
		// the local cart.
		restartOn(seed.toString());
		new ShoppingCart(app, null, false).insertToSql(row("1001", "1", "101", 48, 2));
		openShop("1");
		tab.findViewById(R.id.all_layout).performClick();
		// For this shop the cart bar's tap opens no popup.
		assertEquals(null, shadowOf(app).getLatestPopupWindow());
	}

	private static ContentValues row(String goods, String shop, String taxon, double price, int count) {
		ContentValues v = new ContentValues();
		v.put("goodsId", goods);
		v.put("shopId", shop);
		// classId is the taxon id, which getClassCount groups on.
		v.put("classId", taxon);
		v.put("goodsName", "菜" + goods);
		v.put("price", price);
		v.put("variant_id", goods);
		v.put("count", count);
		return v;
	}

	@Test
	public void cartSumsAndCountsPerShopCategoryAndGoods() {
		// With a comma as the German decimal separator, the "128.30" below shows that the sum is
		// formatted without the default locale.
		Locale.setDefault(Locale.GERMANY); // a comma is the decimal separator
		TextView price = new TextView(app);
		View trolley = new View(app);
		new android.widget.FrameLayout(app).addView(trolley);
		ShoppingCart cart = new ShoppingCart(app, trolley, true);
		cart.insertToSql(row("1001", "1", "101", 48, 2));
		cart.insertToSql(row("1002", "1", "101", 32, 1));
		cart.insertToSql(row("1004", "1", "102", 0.1, 3));
		cart.insertToSql(row("2001", "2", "201", 12, 4));
		cart.insertToSql(row("1003", "1", "101", 22, 0));
		// Shop 1's counts add up to 2 + 1 + 3 + 0 = 6.
		assertEquals(6, cart.getShopCount("1"));
		assertEquals(3, cart.getClassCount("101", "1"));
		assertEquals(3, cart.getClassCount("102", "1"));
		assertEquals(0, cart.getClassCount("201", "1"));
		assertEquals(2, cart.getGoodsCount("1001", "1"));
		assertEquals(0, cart.getGoodsCount("1001", "2"));
		// 48×2 + 32×1 + 0.1×3 + 22×0 = 128.30; toPlainString shows that the exact two decimals are
		// kept.
		assertEquals("128.30", cart.countAll(trolley, price, false, "1").toPlainString());
		assertEquals("￥128.30", price.getText().toString());
		// Four rows were inserted for shop 1, but the one with count 0 (goods 1003) is not listed.
		assertEquals(3, cart.getList("1").size());
		// Shop 2 is summed on its own: 12×4 = 48.00.
		assertEquals("48.00", cart.countAll(trolley, price, false, "2").toPlainString());
		ContentValues two = new ContentValues();
		two.put("count", 5);
		cart.updateSql(two, "1002", "1", "1002");
		// Setting 1002 to 5 gives 2 + 5 + 3 = 10.
		assertEquals(10, cart.getShopCount("1"));
		cart.deleteSql("1001", "1");
		assertEquals(8, cart.getShopCount("1"));
		// deleteAll is static and clears only the given shop, so shop 2 keeps its 4.
		ShoppingCart.deleteAll("1");
		assertEquals(0, cart.getShopCount("1"));
		assertEquals(4, cart.getShopCount("2"));
	}

	@Test
	public void minimumTextForClosedShopAndShortfall() throws Exception {
		login();
		openShop("5");
		// A closed shop shows this text in place of the shortfall, even with dishes in the cart,
		// and pay stays hidden.
		assertEquals("休息中", text(R.id.min_price_tv));
		tap("羊肉串", R.id.add_layout);
		assertEquals("休息中", text(R.id.min_price_tv));
		assertEquals(View.GONE, tab.findViewById(R.id.gopay_layout).getVisibility());
		ListView right = (ListView) tab.findViewById(R.id.pinnedListView);
		View lamb = row(right, "羊肉串");
		right.performItemClick(lamb, right.indexOfChild(lamb) + right.getFirstVisiblePosition(), 0);
		ProductDetailActivity d = start(ProductDetailActivity.class, nextStarted());
		// The detail screen of a closed shop shows the same text.
		assertEquals("休息中", ((TextView) d.findViewById(R.id.product_detail_min_tv)).getText().toString());

		openShop("6");
		tap("西瓜果盘", R.id.add_layout);
		// One dish leaves 4.0 short of the minimum; the second brings the cart to 41.00, so the
		// shortfall text hides and pay shows.
		assertEquals("差4.0元起送", text(R.id.min_price_tv));
		tap("什锦果盘", R.id.add_layout);
		assertEquals("￥41.00", text(R.id.cart_price));
		assertEquals(View.GONE, tab.findViewById(R.id.min_price_tv).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.gopay_layout).getVisibility());
	}
}
