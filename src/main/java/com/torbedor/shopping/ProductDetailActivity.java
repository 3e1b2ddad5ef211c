/*
 * Reads the shop, class, minimum, shipping fee and product from the intent, fills the page and
 * keeps one ShoppingCart over the trolley bar. Add and reduce read the current count from the
 * cart's store, change that row, copy the count into the product and call showCount. showCount
 * refreshes this dish's count and checks the cart total against the minimum. Every change goes to
 * the store at once, so the count outlives this screen.
 */
package com.torbedor.shopping;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.web.modle.Product;

import java.math.BigDecimal;

/**
 * One dish of a shop: photo, name, description and price, with add/reduce into the same local cart
 * rows that TorbedorSectionedAdapter writes. ProductFragment refreshes its lists in onResume.
 */
public class ProductDetailActivity extends Activity implements View.OnClickListener {

	private Product goods;
	private String shopId;
	private String classId;
	private float minMoney;
	/**
	 * Records whether any minimum was sent, since the default of 0 would otherwise read as a real
	 * minimum of zero.
	 */
	private boolean hasMin;
	private ShoppingCart cart;
	private LinearLayout trolley_layout, reduce_layout;
	private TextView count_tv, cart_price, min_price_tv, ok_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		Intent intent = getIntent();
		shopId = intent.getStringExtra("shopId");
		// FoodSearchResultActivity sends only shopId and goods; the class then stays empty and no
		// minimum is shown.
		classId = intent.getStringExtra("classId");
		hasMin = intent.hasExtra("minMoney");
		minMoney = intent.getFloatExtra("minMoney", 0);
		// The product must have at least one variant, because the price and the cart rows use the
		// first.
		goods = (Product) intent.getSerializableExtra("goods");

		findViewById(R.id.product_detail_back).setOnClickListener(this);
		ImageView img = (ImageView) findViewById(R.id.product_detail_img);
		String imageUrl = "";
		// A product without photos gets an empty URL, as in the product list.
		try {
			// The first photo is shown with "!medium" appended to its URL; with no photos, get(0)
			// throws and the URL stays empty.
			imageUrl = goods.getPhotos().get(0).getUrl() + "!medium";
		} catch (Exception e) {
		}
		ImageLoader.getInstance().displayImage(imageUrl, img, DownImage.myOptions(R.drawable.weijiazai));
		((TextView) findViewById(R.id.product_detail_title)).setText(goods.getName());
		((TextView) findViewById(R.id.product_detail_description)).setText(goods.getDescription());
		((TextView) findViewById(R.id.product_detail_price)).setText("￥" + goods.getVariants().get(0).getPrice());
		TextView shipping = (TextView) findViewById(R.id.product_detail_shipping);
		// The shipping fee line shows only when a "temp" fee was sent.
		if (intent.hasExtra("temp")) {
			shipping.setText("另需配送费￥" + intent.getFloatExtra("temp", 0));
		} else {
			shipping.setVisibility(View.GONE);
		}

		trolley_layout = (LinearLayout) findViewById(R.id.product_detail_trolley);
		cart_price = (TextView) findViewById(R.id.product_detail_cart_price);
		min_price_tv = (TextView) findViewById(R.id.product_detail_min_tv);
		ok_tv = (TextView) findViewById(R.id.product_detail_ok);
		count_tv = (TextView) findViewById(R.id.product_detail_count);
		reduce_layout = (LinearLayout) findViewById(R.id.product_detail_reduce);
		reduce_layout.setOnClickListener(this);
		findViewById(R.id.product_detail_add).setOnClickListener(this);
		ok_tv.setOnClickListener(this);

		// The store is keyed by goods id and shop id, so the count shown here is this shop's count
		// of this dish.
		cart = new ShoppingCart(this, trolley_layout, true);
		showCount(cart.getGoodsCount(goods.getId(), shopId));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_detail_back:
		case R.id.product_detail_ok:
			finish();
			break;
		case R.id.product_detail_add: {
			int num = cart.getGoodsCount(goods.getId(), shopId);
			ContentValues values = new ContentValues();
			// Same rows as the product list: the first add inserts the full row, later adds only
			// update the count of goods id, shop id and variant id.
			if (num == 0) {
				// classId may be null when the caller sent none.
				values.put("goodsId", goods.getId());
				values.put("shopId", shopId);
				values.put("classId", classId);
				values.put("goodsName", goods.getName());
				values.put("price", goods.getVariants().get(0).getPrice());
				values.put("variant_id", goods.getVariants().get(0).getId());
				values.put("count", 1);
				cart.insertToSql(values);
			} else {
				values.put("count", num + 1);
				cart.updateSql(values, goods.getId(), shopId, goods.getVariants().get(0).getId());
			}
			// Keeps the passed product's own count in step with the store.
			goods.setCount(num + 1);
			showCount(num + 1);
			break;
		}
		case R.id.product_detail_reduce: {
			int num = cart.getGoodsCount(goods.getId(), shopId) - 1;
			// Falling to zero deletes the row instead of keeping it with count 0; the reduce
			// button is hidden at zero, so this also covers a late tap.
			if (num <= 0) {
				num = 0;
				cart.deleteSql(goods.getId(), shopId);
			} else {
				ContentValues values = new ContentValues();
				values.put("count", num);
				cart.updateSql(values, goods.getId(), shopId, goods.getVariants().get(0).getId());
			}
			goods.setCount(num);
			showCount(num);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Shows this dish's count, the shop's cart total and badge, and what is missing to the minimum
	 * in ProductFragment's words ("差X元起送", "休息中" for a closed shop with minimum -1).
	 */
	private void showCount(int num) {
		count_tv.setText("" + num);
		count_tv.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		reduce_layout.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		// countAll takes the trolley bar and price text along with the shop id and returns that
		// shop's total, which the branches below compare.
		BigDecimal total = cart.countAll(trolley_layout, cart_price, false, shopId);
		// Both views are reset first, so each branch only shows the one it needs.
		ok_tv.setVisibility(View.GONE);
		min_price_tv.setVisibility(View.VISIBLE);
		if (!hasMin) {
			min_price_tv.setVisibility(View.GONE);
		} else if (minMoney == -1) {
			min_price_tv.setText("休息中");
		} else if (total.floatValue() >= minMoney) {
			// A total at or above the minimum, such as 25 against 20, hides the shortfall and
			// shows the confirm button.
			min_price_tv.setVisibility(View.GONE);
			ok_tv.setVisibility(View.VISIBLE);
		} else {
			// new BigDecimal(float) keeps the float's exact binary value, so rounding to two
			// places matters: a minimum of 15.3 less a total of 10 gives 5.300000190…, shown as
			// "差5.3元起送".
			double shortfall = new BigDecimal(minMoney).subtract(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			min_price_tv.setText("差" + shortfall + "元起送");
		}
	}
}
