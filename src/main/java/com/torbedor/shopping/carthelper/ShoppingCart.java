/*
 * Stores a per-shop shopping cart in the SQLite table trolley, where each row carries a goods id,
 * shop id, count, price and related fields. Writes go through insert, update and delete calls
 * keyed by goodsId and shopId. Reads sum or list only the rows of one shop whose count is above
 * zero. All methods share the static database handle that the most recent constructor opened, so
 * the static deleteAll needs some instance to have been built first. countAll also pushes its
 * totals into a badge and a price label.
 */
package com.torbedor.shopping.carthelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.torbedor.shejianmall.database.SQLiteCreateHelper;
import com.torbedor.shopping.views.BadgeView;
import com.torbedor.web.modle.Product;
import com.torbedor.web.modle.Variant;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShoppingCart {

	SQLiteCreateHelper createHelper;

	/**
	 * Static, so every instance and the static deleteAll share whichever writable handle was
	 * opened last.
	 */
	static SQLiteDatabase mdb;

	Context mContext;
	BadgeView bv;

	/**
	 * The badge is built here only when isNeedBv is true; otherwise countAll builds it on first
	 * use from the view it is given.
	 */
	public ShoppingCart(Context context, View view, boolean isNeedBv) {
		createHelper = new SQLiteCreateHelper(context);
		mdb = createHelper.getWritableDatabase();
		mContext = context;
		if (isNeedBv) {
			bv = new BadgeView(mContext, view);
		}
	}

	public void insertToSql(ContentValues cv) {

		mdb.insert("trolley", null, cv);

	}

	public static void deleteAll(String shopId) {

		mdb.delete("trolley", "shopId=?", new String[] { shopId });

	}

	/**
	 * Removes every row of that goods in that shop, whatever its variant_id.
	 */
	public void deleteSql(String id, String shopId) {
		mdb.delete("trolley", "goodsId=? and shopId=?", new String[] { id, shopId });
	}

	/**
	 * Unlike deleteSql, the match includes variant_id, so only that variant's row changes.
	 */
	public void updateSql(ContentValues cv, String id, String shopId, String variantId) {

		mdb.update("trolley", cv, "goodsId=? and shopId=? and variant_id=?", new String[] { id, shopId, variantId });
	}

	public int getGoodsCount(String id, String shopId) {
		int goodCount = 0;

		Cursor re = mdb.query("trolley", new String[] { "count" }, "goodsId=? and shopId=?", new String[] { id,shopId },
				null, null, null);
		// If several rows match, for instance two variants of one goods, the last row's count is
		// returned, not their sum.
		while (re.moveToNext()) {
			goodCount = re.getInt(re.getColumnIndex("count"));
		}
		re.close();
		// A stored count of zero or below is reported as 0.
		if (goodCount <= 0) {
			goodCount = 0;
		}
		return goodCount;
	}

	public List<HashMap<String, Integer>> initCount(String shopId) {
		List<HashMap<String, Integer>> hashlist = new ArrayList<>();
		Cursor re = mdb.query("trolley", new String[] { "goodsId", "count",
				"shopId" }, "count>? and shopId=?", new String[]{"0",shopId},
				null, null, null);
		while (re.moveToNext()) {
			// Each map holds a single goodsId-to-count entry, so a goods with two variant rows
			// yields two maps.
			HashMap<String, Integer> hs = new HashMap<String, Integer>();
			int entryCount = re.getInt(re.getColumnIndex("count"));
			String entryId = re.getString(re.getColumnIndex("goodsId"));
			hs.put(entryId, entryCount);
			hashlist.add(hs);
		}
		re.close();
		return hashlist;
	}

	public int getShopCount(String shopId) {
		int totalCount = 0;

		// Sums count over the shop's positive rows; rows holding 2 and 3 give 5.
		Cursor re = mdb.query("trolley", new String[] { "count" }, "count>? and shopId=?", new String[]{"0",shopId},
				null, null, null);
		while (re.moveToNext()) {
			int singleCount = re.getInt(re.getColumnIndex("count"));
			totalCount += singleCount;
		}
		re.close();
		return totalCount;
	}

	public int getClassCount(String taxonId, String shopId) {
		int totalCount = 0;

		// Same sum, narrowed to rows whose classId equals the given taxon id; LeftAdapter uses it
		// for its per-category badges.
		Cursor re = mdb.query("trolley", new String[] { "count" }, "count>? and classId=? and shopId=?", new String[] { "0", taxonId, shopId },
				null, null, null);
		while (re.moveToNext()) {
			int singleCount = re.getInt(re.getColumnIndex("count"));
			totalCount += singleCount;
		}
		re.close();
		return totalCount;
	}

	public BigDecimal countAll(View view, TextView price_tv, boolean whetherShow, String shopId) {
		int totalCount = 0;
		BigDecimal totalPrice = BigDecimal.ZERO;

		Cursor re = mdb.query("trolley", new String[] { "price", "count" }, "count>? and shopId=?", new String[]{"0",shopId}, null, null, null);
		while (re.moveToNext()) {
			// The double is rounded to two places before BigDecimal sees it, so the sum has no
			// binary residue. For example, 0.1 becomes "0.10", and 3 of them give 0.30.
			// US symbols keep the decimal point whatever the device locale.
			DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));// 格式化小数
			String priceString = df.format(re.getDouble(re.getColumnIndex("price")));// 返回的是String类型的数字
			BigDecimal bigDecimal = new BigDecimal(priceString);
			int num = re.getInt(re.getColumnIndex("count"));
			if (num > 0) {
				BigDecimal eachAllPrice = bigDecimal.multiply(new BigDecimal(num));
				totalCount += num;

				totalPrice = totalPrice.add(eachAllPrice);
			}

		}
		re.close();
		// When the constructor made no badge, one is made here from the given view and reused by
		// later calls.
		if (bv == null) {
			bv = new BadgeView(mContext, view);
		}
		bv.setText(totalCount + "");
		bv.setBadgeMargin(0, 0);
		bv.show();

		// BigDecimal prints the scale built up in the loop, so 0.10 times 3 shows ￥0.30, while an
		// empty cart leaves ZERO and shows ￥0.
		price_tv.setText("￥" + totalPrice);

		return totalPrice;
	}

	public List<Product> getList(String shopId) {
		List<Product> goods = new ArrayList<>();

		Cursor re = mdb.query("trolley", new String[] { "goodsName", "price", "count", "goodsId", "variant_id" }, "count>? and shopId=?", new String[]{"0",shopId},
				null, null, null);
		while (re.moveToNext()) {
			// Price is read as text and parsed as a float here, not through countAll's rounded
			// double path.
			String price = re.getString(re.getColumnIndex("price"));
			int count = re.getInt(re.getColumnIndex("count"));
			String name = re.getString(re.getColumnIndex("goodsName"));
			String id = re.getString(re.getColumnIndex("goodsId"));
			String variant_id = re.getString(re.getColumnIndex("variant_id"));

			if (count > 0) {
				Product listGood = new Product();
				List<Variant> variants = new ArrayList<>();
				// Each product gets a single variant holding the row's variant id and price.
				Variant v = new Variant();
				v.setPrice(Float.parseFloat(price));
				v.setId(variant_id);
				variants.add(v);
				listGood.setVariants(variants);
				listGood.setCount(count);
				listGood.setName(name);
				listGood.setId(id);
				goods.add(listGood);
			}
		}
		re.close();
		return goods;
	}
}
