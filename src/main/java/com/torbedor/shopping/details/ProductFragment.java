/*
 * Shows one shop's catalogue as a category list on the left beside a sectioned product list with
 * pinned headers on the right, with a cart bar and checkout button at the bottom. onCreateView
 * reads the shop from the arguments, wires the click and scroll handlers, then calls initDatas to
 * load the categories. The cart, leftAdapter and sectionedAdapter are created only when that load
 * returns at least one category, so they stay null before then. Quantity changes in the cart
 * popup, and refreshCount called through setCountAll, recount the cart total and pass it to
 * changeAccountView, which switches between the checkout button and the minimum-order notice.
 * Checkout posts the cart lines as an order and opens the order screen with the reply.
 */
package com.torbedor.shopping.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shop.cart.CommitOrderActivity;
import com.torbedor.shopping.ProductDetailActivity;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.shopping.views.BadgeView;
import com.torbedor.web.api.PostOderLoader;
import com.torbedor.web.api.TaxonsLoader;
import com.torbedor.web.modle.Order;
import com.torbedor.web.modle.Product;
import com.torbedor.web.modle.Shop;
import com.torbedor.web.modle.Taxon;
import com.torbedor.web.modle.Variant;
import com.torbedor.web.response.TaxonsRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductFragment extends Fragment {
	private LinearLayout trolley_layout;
	private Dialog dialog;
	ShoppingCart cart;
	LeftAdapter leftAdapter;
	BadgeView itemNum;
	TorbedorSectionedAdapter sectionedAdapter;
	private TextView cart_price;
	private TextView shipping_money;
	private LinearLayout gopay_layout;
	private LinearLayout parentview;
	private LinearLayout all_layout;
	/**
	 * Last cart sum returned by cart.countAll; every recount overwrites it before it reaches
	 * changeAccountView.
	 */
	BigDecimal total;
	/**
	 * This shop's cart products, fetched again each time the popup opens or checkout runs; the
	 * popup handlers edit this same list in place.
	 */
	List<Product> list;
	private TextView min_price_tv;
	private String shopId;
	private Context context;
	private boolean shopOpen;
	PinnedHeaderListView right_listview;
	List<Taxon> taxons;
	private ListView left_listView;
	private float shippingPrice;
	/**
	 * Set false by a left-list click so that the next onScroll call leaves the left highlight
	 * alone; that call sets it back to true.
	 */
	private boolean isScroll = true;
	/**
	 * Replaced by the shop's limit amount in onCreateView; a product click sets it to -1 when the
	 * shop is closed.
	 */
	float minMoney = 48;
	/**
	 * Adapter of the most recently opened cart popup; the popup's handlers call it through this
	 * field.
	 */
	CommonAdapter<Product> adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopdetail_fra, null);
		dialog = MakeDialog.createLoadingDialog(getActivity());
		context = getActivity().getApplicationContext();

		// Both "shopId" and a serializable "Shop" must be in the arguments; if "Shop" is absent,
		// getSerializable returns null and shop.isOpen() throws.
		shopId = getArguments().getString("shopId");
		Shop shop = (Shop) getArguments().getSerializable("Shop");
		shopOpen = shop.isOpen();

		parentview = (LinearLayout) view.findViewById(R.id.parentview);
		right_listview = (PinnedHeaderListView) view
				.findViewById(R.id.pinnedListView);
		gopay_layout = (LinearLayout) view.findViewById(R.id.gopay_layout);

		cart_price = (TextView) view.findViewById(R.id.cart_price);
		all_layout = (LinearLayout) view.findViewById(R.id.all_layout);
		trolley_layout = (LinearLayout) view.findViewById(R.id.trolley_layout);
		shipping_money = (TextView) view.findViewById(R.id.shipping_money);
		min_price_tv = (TextView) view.findViewById(R.id.min_price_tv);
		minMoney = shop.getLimit_amount();
		shippingPrice = shop.getShipping_method().getPrice();

		shipping_money.setText("另需配送费￥" + shippingPrice);

		all_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cart is made with the categories; before them there is nothing to show.
				if (cart != null) {
					showPopupWindow(getActivity(), all_layout);
				}
			}
		});

		left_listView = (ListView) view.findViewById(R.id.left_listview);

		right_listview
				.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

					@Override
					public void onSectionClick(AdapterView<?> adapterView,
							View view, int section, long id) {

					}

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int section, int position, long id) {

						Intent intent = new Intent(getActivity(),
								ProductDetailActivity.class);
						// section and position index straight into taxons and its product lists,
						// the same list the sectioned adapter is built from, so both keep the same
						// order.
						Product goods = taxons.get(section)
								.getProducts().get(position);
						intent.putExtra("classId", taxons.get(section)
								.getId());
						intent.putExtra("shopId", shopId);
						// The -1 stays in the field afterwards, but changeAccountView compares
						// minMoney only while shopOpen is true, so this closed-shop value never
						// reaches that comparison.
						if (!shopOpen) {
							minMoney = -1;
						}
						intent.putExtra("minMoney", minMoney);
						intent.putExtra("temp", shippingPrice);
						intent.putExtra("goods", goods);
						startActivity(intent);
					}
				});

		left_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// Keeps the scroll caused by setSelection below from redrawing the left highlight
				// over the row just chosen.
				isScroll = false;
				leftAdapter.setSelectItem(position);
				leftAdapter.notifyDataSetInvalidated();
				leftAdapter.notifyDataSetChanged();

				// Each earlier section adds its item rows plus one header row; with sections of 3
				// and 2 items, clicking category 2 gives (3+1)+(2+1) = 7, the row of that
				// category's header.
				int headerPosition = 0;
				for (int i = 0; i < position; i++) {
					headerPosition += sectionedAdapter.getCountForSection(i) + 1;
				}
				right_listview.setSelection(headerPosition);

			}
		});

		// 滚动listview监听
		right_listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (isScroll) {
					// Only the visible left rows exist as child views, so the target index is the
					// section of the first visible right row minus the left list's first visible
					// position. Example: section 4 with left rows starting at 2 highlights child
					// 2; if that section is scrolled out of view, no child matches.
					for (int i = 0; i < left_listView.getChildCount(); i++) {
						View childView = left_listView.getChildAt(i);
						if (i == sectionedAdapter
								.getSectionForPosition(firstVisibleItem)
								- left_listView.getFirstVisiblePosition()) {
							childView.setBackgroundColor(Color.WHITE);
							childView.findViewById(R.id.left_green_view)
									.setVisibility(View.VISIBLE);
							((TextView) childView
									.findViewById(R.id.left_text_item))
									.setTextColor(getResources().getColor(
											R.color.titlebar_bg));
						} else {
							childView.setBackgroundColor(Color.TRANSPARENT);
							childView.findViewById(R.id.left_green_view)
									.setVisibility(View.GONE);
							((TextView) childView
									.findViewById(R.id.left_text_item))
									.setTextColor(getResources().getColor(
											R.color.torbedor_column_title));
						}
					}
				} else {
					// The call that was skipped re-enables highlighting for later scrolls.
					isScroll = true;
				}

			}
		});

		gopay_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!dialog.isShowing()) {
					dialog.show();
				}

				String url = CL.BASEURL + CL.ORDERS;
				RequestParams params = new RequestParams();
				params.put("access_token", GetToken.getToken(context));
				params.put("shop_id", shopId);

				// Each product is sent as one line item using the first of its variants, with form
				// keys such as line_items[0][variant_id] and line_items[0][quantity].
				list = cart.getList(shopId);
				for (int i = 0; i < list.size(); i++) {
					String id = list.get(i).getVariants().get(0).getId();
					params.put("line_items[" + i + "][variant_id]", id);
					params.put("line_items[" + i + "][quantity]", list.get(i)
							.getCount());
				}

				// Both callbacks dismiss the loading dialog; success opens the order screen with
				// the returned order, failure shows the server's message.
				PostOderLoader.postOder(url, params, context,
						new CallBackHandler<Order>() {

							@Override
							public void onSuccess(Order t) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(context, "信息提交成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(),
										CommitOrderActivity.class);
								intent.putExtra("order", t);
								startActivity(intent);
							}

							@Override
							public void onFailure(JSONObject errorResponse) {

								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(context,
										GetMessage.getMessage(errorResponse),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

		initDatas();
		return view;
	}

	/**
	 * Creates the cart and copies its saved counts onto the loaded products. initCount returns
	 * maps of product id to count; every entry of every map is compared with every product, and a
	 * match sets that product's count. Products with no saved entry keep the count they came with.
	 */
	private void initSql() {
		cart = new ShoppingCart(context, trolley_layout, true);
		List<HashMap<String, Integer>> savedCounts = cart.initCount(shopId);
		for (int i = 0; i < taxons.size(); i++) {
			for (int j = 0; j < taxons.get(i).getProducts().size(); j++) {
				for (int j2 = 0; j2 < savedCounts.size(); j2++) {
					Iterator<Map.Entry<String, Integer>> iter = savedCounts.get(j2)
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Integer> entry = iter.next();
						Object key = entry.getKey();
						int val = entry.getValue();
						if (key.equals(taxons.get(i).getProducts().get(j)
								.getId())) {
							taxons.get(i).getProducts().get(j).setCount(val);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the loading dialog and requests the categories; the adapters are built only in the
	 * success callback.
	 */
	private void initDatas() {

		if (!dialog.isShowing()) {
			dialog.show();
		}

		String url = CL.BASEURL + CL.TAXONS;
		// String.replace changes every occurrence of the text "id" in the joined URL, not just the
		// first.
		url = url.replace("id", shopId);
		RequestParams params = new RequestParams();
		TaxonsLoader.getTaxon(url, params, new CallBackHandler<TaxonsRespondse>() {

			@Override
			public void onSuccess(TaxonsRespondse t) {
				taxons = t.getTaxons();
				// With no taxons, cart and both adapters stay null. onResume and the cart bar
				// check the cart first; the other click handlers need a category to be shown.
				if (taxons.size() > 0) {
					// Runs before the adapters are created, so saved counts are already on the
					// products when the lists first draw and the cart exists for refreshCount.
					initSql();
					leftAdapter = new LeftAdapter(context, taxons, shopId);
					leftAdapter.setSelectItem(0);
					left_listView.setAdapter(leftAdapter);
					sectionedAdapter = new TorbedorSectionedAdapter(
							getActivity(), taxons, trolley_layout,
							new setCountAll(), shopId);
					right_listview.setAdapter(sectionedAdapter);
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			// Failure only closes the dialog; both lists stay without adapters.
			@Override
			public void onFailure(JSONObject errorResponse) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Passed to the sectioned adapter; its setCount is empty, and refreshCount recounts the cart,
	 * redraws the left list and updates the checkout bar.
	 */
	public class setCountAll implements CountAllInterface {

		@Override
		public void setCount(int id, int count) {

		}

		@Override
		public void refreshCount() {
			total = cart.countAll(trolley_layout, cart_price, false, shopId);
			leftAdapter.notifyDataSetChanged();
			changeAccountView(total);
		}
	}

	/**
	 * Compares the total as a float against minMoney. Below the minimum, the shortfall is computed
	 * in BigDecimal and rounded half up to two places: minMoney 20 and total 12.35 give 7.65,
	 * shown as "差7.65元起送". When the shop is closed only the text changes; neither view's
	 * visibility is touched here.
	 */
	private void changeAccountView(BigDecimal total2) {

		if (shopOpen) {
			float total = total2.floatValue();
			if (total >= minMoney) {
				gopay_layout.setVisibility(View.VISIBLE);
				min_price_tv.setVisibility(View.GONE);
			} else {
				gopay_layout.setVisibility(View.GONE);
				min_price_tv.setVisibility(View.VISIBLE);
				BigDecimal min = new BigDecimal(minMoney);
				double shortfall = min.subtract(total2).setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				min_price_tv.setText("差" + shortfall + "元起送");
			}
		} else {
			min_price_tv.setText("休息中");
		}
	}

	/**
	 * Redraws both lists and the total after coming back, for example from the product detail
	 * screen; the checks skip this before the categories have loaded or when there were none.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (taxons != null && leftAdapter != null && cart != null) {
			leftAdapter.notifyDataSetChanged();
			sectionedAdapter.notifyDataSetChanged();
			total = cart.countAll(trolley_layout, cart_price, false, shopId);
			changeAccountView(total);
		}
	}

	/**
	 * Builds a focusable popup listing this shop's cart lines. A clear-all header is added only
	 * when the cart has items. Every add, reduce or clear writes to the cart store, recounts the
	 * total and redraws the left and right lists so they show the same counts.
	 */
	public void showPopupWindow(final Activity activity, View parent) {

		// 加载弹出框的布局
		View vPopupWindow = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cart_all, null, false);

		final PopupWindow pw = new PopupWindow(vPopupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		list = cart.getList(shopId);

		ListView goods_list = (ListView) vPopupWindow
				.findViewById(R.id.goods_list);

		if (list.size() > 0) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.cart_header, null);
			TextView textView = (TextView) view.findViewById(R.id.cart_remove);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(activity, "已清空", Toast.LENGTH_SHORT).show();
					// Clears the store and the shared list together so the popup adapter and the
					// recount both see an empty cart before the popup closes.
					cart.deleteAll(shopId);
					list.clear();
					adapter.notifyDataSetChanged();
					leftAdapter.notifyDataSetChanged();
					total = cart.countAll(trolley_layout, cart_price, false,
							shopId);
					changeAccountView(total);
					sectionedAdapter.notifyDataSetChanged();
					pw.dismiss();
				}
			});

			// Added before setAdapter, since older ListView versions reject headers added after an
			// adapter is set; false makes the header unselectable.
			goods_list.addHeaderView(view, null, false);
		}

		goods_list.setAdapter(adapter = new CommonAdapter<Product>(activity, list, R.layout.cart_list_item) {

			@Override
			public void convert(final ViewHolder helper, final Product item) {
				helper.setText(R.id.cart_list_goodsName, item.getName());
				// Line price is the first variant's price times the count, computed in float.
				float linePrice = item.getVariants().get(0).getPrice()
						* (item.getCount());
				helper.setText(R.id.cart_list_goodsPrice, "" + linePrice);
				helper.setText(R.id.add_reduce_textview, "" + item.getCount());
				LinearLayout list_add_btn = helper.getView(R.id.add_layout);
				final TextView list_goodsNum_text = helper
						.getView(R.id.add_reduce_textview);

				list_add_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ContentValues values = new ContentValues();

						// The row position is read at click time, so recycled rows act on the
						// product they show now.
						Product good = list.get(helper.getPosition());
						int listGoodsNum = good.getCount();
						listGoodsNum++;
						float linePrice = list.get(helper.getPosition())
								.getVariants().get(0).getPrice()
								* listGoodsNum;
						helper.setText(R.id.cart_list_goodsPrice, "" + linePrice);
						helper.setText(R.id.add_reduce_textview, ""
								+ listGoodsNum);

						// The new count is written to the store first so countAll includes it; the
						// in-memory product is updated afterwards so the other lists redraw with
						// it.
						values.put("count", listGoodsNum);
						cart.updateSql(values, good.getId(), shopId, good
								.getVariants().get(0).getId());

						total = cart.countAll(trolley_layout, cart_price,
								false, shopId);
						changeAccountView(total);

						list.get(helper.getPosition()).setCount(listGoodsNum);
						leftAdapter.notifyDataSetChanged();
						sectionedAdapter.notifyDataSetChanged();

					}
				});

				LinearLayout list_reduce_btn = helper.getView(R.id.reduce_layout);
				list_reduce_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Product good = list.get(helper.getPosition());
						int listGoodsNum = good.getCount();
						ContentValues values = new ContentValues();
						listGoodsNum--;
						good.setCount(listGoodsNum);
						float linePrice = good.getVariants().get(0).getPrice()
								* listGoodsNum;
						helper.setText(R.id.cart_list_goodsPrice, "" + linePrice);
						helper.setText(R.id.add_reduce_textview, ""
								+ listGoodsNum);

						// At zero the row is removed from the store and the list; this
						// notifyDataSetChanged is the popup adapter's own, and an empty popup
						// closes.
						if (listGoodsNum == 0) {
							cart.deleteSql(good.getId(), shopId);
							list.remove(helper.getPosition());
							notifyDataSetChanged();
							if (adapter == null || adapter.getCount() == 0) {
								pw.dismiss();
							}
						} else {
							list_goodsNum_text.setText("" + listGoodsNum);
							values.put("count", listGoodsNum);
							cart.updateSql(values, good.getId(), shopId, good
									.getVariants().get(0).getId());
						}
						total = cart.countAll(trolley_layout, cart_price,
								false, shopId);
						changeAccountView(total);
						leftAdapter.notifyDataSetChanged();
						sectionedAdapter.notifyDataSetChanged();
					}
				});

			}
		});

		// From five lines up the list is capped at 600 pixels tall so the popup does not grow past
		// that.
		if (list.size() >= 5) {
			ViewGroup.LayoutParams layoutParams = goods_list
					.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = 600;
			goods_list.setLayoutParams(layoutParams);
		}

		goods_list.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.activity_translate_in));

		// Anchored to the bottom of the window, raised by 96 pixels.
		pw.showAtLocation(parent, Gravity.BOTTOM, 0, 96);
	}
}
