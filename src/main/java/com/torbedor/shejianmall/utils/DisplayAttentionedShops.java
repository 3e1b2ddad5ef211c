/*
 * Fills a list of followed shops. Each row shows the shop's thumbnail, name, delivery minimum,
 * orders sold, distance and estimated delivery time from the given coordinates, plus a badge with
 * the number of that shop's items in the local cart.
 */
package com.torbedor.shejianmall.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.web.modle.Shop;

import java.util.List;

public class DisplayAttentionedShops {
	public static void setAttionListview(ListView attention_shop,
			List<Shop> data, final Context context, final double lat1,
			final double lng1) {
		attention_shop
				.setAdapter(new CommonAdapter<Shop>(context, data,
						R.layout.attentioned_shop_item) {

					@Override
					public void convert(ViewHolder helper, Shop item) {
						helper.setImageByUrl(R.id.shop_image,
								item.getAvatar().get("url") + "!thumb");
						helper.setText(R.id.shop_name, item.getName());
						// A limit of zero or below shows the free-delivery label and hides the
						// minimum amount; a reused row gets both back otherwise.
						if (item.getLimit_amount() <= 0) {
							helper.setText(R.id.text_song, "免费配送");
							helper.getView(R.id.text_ship).setVisibility(
									View.GONE);
						} else {
							helper.setText(R.id.text_song, "起送￥");
							helper.getView(R.id.text_ship).setVisibility(
									View.VISIBLE);
							helper.setText(R.id.text_ship,
									item.getLimit_amount() + "");
						}
						helper.setText(R.id.shop_num,
								"售出" + item.getProduct_num() + "单");

						double lat2 = item.getGeo().getLatitude();
						double lng2 = item.getGeo().getLongitude();
						// Arguments go longitude first, then latitude, for both points.
						double distance = DistanceUtil.GetDistance(lng1, lat1,
								lng2, lat2);

						int meters = (int) distance;
						String distanceText = meters + "m";
						// Example: 2345 m gives 2 and 2345 % 1000 / 100 = 3, so "2.3km"; the tenth
						// is truncated, not rounded.
						if (meters >= 1000) {
							distanceText = meters / 1000 + "." + meters % 1000 / 100 + "km";
						}

						String costtime = "";
						// Below 5 km the estimate is 10 minutes plus one per full 100 m, so 2345 m
						// gives 23 + 10 = 33 minutes.
						if (meters >= 5000) {
							costtime = "一小时+";
						} else {
							costtime = meters / 100 + 10 + "分钟";
						}

						helper.setText(R.id.text_costtime, "距我" + distanceText
								+ "配送需" + costtime);

						// A cart is opened for each bound row to read that shop's item count.
						ShoppingCart cart = new ShoppingCart(context, null,
								false);
						int cartCount = cart.getShopCount(item.getId());
						// The badge is hidden at zero and shown above it; both states are set
						// because list rows are reused.
						if (cartCount == 0) {
							helper.getView(R.id.shop_cart_num).setVisibility(
									View.GONE);
						}
						if (cartCount > 0) {
							helper.setText(R.id.shop_cart_num, cartCount + "");
							helper.getView(R.id.shop_cart_num).setVisibility(
									View.VISIBLE);
						}
						// Counts above 10 get smaller text, and counts above 99 show as 99, so 150
						// displays "99".
						if (cartCount > 10) {
							((TextView) helper.getView(R.id.shop_cart_num))
									.setTextSize(12);
							if (cartCount > 99) {
								helper.setText(R.id.shop_cart_num, 99 + "");
							}
						}
					}
				});
	}
}
