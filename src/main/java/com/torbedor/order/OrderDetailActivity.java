/*
 * Shows one order's detail screen. It fetches the order by the number passed in the launching
 * intent, then fills the header, addresses, totals and item list. The order's state, payment_state
 * and shipment_state decide which status texts and bottom actions appear. Fields such as shipflag,
 * remainingTotal, couponInfo and comment carry that outcome to the click handler, which then
 * decides whether the main button pays or confirms receipt. Cancel, receive and comment results
 * arrive in asynchronous callbacks that reuse completeOrder and cancelOrder, so those two methods
 * are the shared end states of the status area.
 */
package com.torbedor.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shop.cart.ChoicePaymentActivity;
import com.torbedor.shop.cart.CommentActivity;
import com.torbedor.shopping.views.NoScrollListView;
import com.torbedor.web.api.OrderCancelLoader;
import com.torbedor.web.api.OrderDetailLoader;
import com.torbedor.web.api.OrderReceiveLoader;
import com.torbedor.web.modle.Line_item;
import com.torbedor.web.modle.Order;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

/***
 * 订单详情
 * 
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	// 订单编号 商家名称 商家状态
	private TextView order_num, contact_phone, ship_tv, payment_method, shop_name, order_state, oder_state, ship_state, send_state, cancer_tv,
			completed_at, order_tip;
	// 收货人姓名
	private TextView text_shouhuoren;
	// 收货人电话
	private TextView text_shouhuonum;
	// 收货人地址
	private TextView text_shouhuodizhi;

	// 总价
	private TextView all_price;
	private ListView order_list;
	private Button pay_btn, evaluate_btn;
	private CommonAdapter<Line_item> mAdapter;
	private List<Line_item> mDatas;
	// 返回按钮
	LinearLayout fanhui;
	/**
	 * Amount still owed, passed as the price when the payment screen is opened.
	 */
	private float remainingTotal;
	private ImageView ship_arrows;
	// 去附加页面需要的数据
	String orderNum;
	/**
	 * Order number as returned by the server; orderNum keeps the value that came in the intent.
	 */
	private String number_text;
	/**
	 * couponInfo is set only when the order carries a user coupon; comment is null when the order
	 * has no comment, which makes completeOrder offer the evaluate button.
	 */
	private String couponInfo, comment;
	private LinearLayout bottom_layout;

	/**
	 * True only after a load found the order shipped; it turns the main button into receipt
	 * confirmation instead of payment.
	 */
	private boolean shipflag;

	Context context;

	/**
	 * Detail URL for this order; the cancel request is sent to the same address.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		context = getApplicationContext();
		// 传过来的订单号
		orderNum = getIntent().getStringExtra("number");

		url = CL.BASEURL + CL.ORDERDTAIL;
		// Every occurrence of the literal text number in the combined URL is replaced by the order
		// number, so the launching intent must carry a number extra for any request to be built.
		url = url.replace("number", orderNum);
		// 初始化布局
		initView();
		// 加载数据
		loadOrder();
	}

	private void loadOrder() {

		RequestParams params = new RequestParams();
		params.put("access_token", GetToken.getToken(context));

		OrderDetailLoader.getOrder(url, params, context, new CallBackHandler<Order>() {
			@Override
			public void onSuccess(Order t) {

				String state = t.getState();
				String payment_state = t.getPayment_state();
				String shipment_state = t.getShipment_state();
				// Read before the state branches so completeOrder, called below for finished
				// orders, already sees whether a comment exists.
				comment = t.getComment() == null ? null : t.getComment().get("comment");
				// 在线支付 订单待支付 商家待接单
				if (state.equals("complete") && payment_state.equals("waiting")) {
					order_state.setText("等待支付");
					order_state.setTextColor(getResources().getColor(R.color.torbedor_cheng));

					order_tip.setText("逾期未支付订单将自动取消");
					oder_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
					ship_state.setText("等待接单");

					oder_state.setText("等待送达");
					ship_arrows.setBackgroundResource(R.drawable.arrow_gray);
					cancer_tv.setVisibility(View.VISIBLE);

					// 在线支付，显示底部去付款操作
					if (!t.getPayment_method().get("name").equals("货到付款")) {
						bottom_layout.setVisibility(View.VISIBLE);
						pay_btn.setVisibility(View.VISIBLE);
						pay_btn.setText("去支付(还剩" + CountTime.getMin(t.getCompleted_at(), 30) + "分钟)");
						pay_btn.setOnClickListener(OrderDetailActivity.this);
					} else {
						order_state.setText("货到付款");
						order_tip.setText("请耐心等待惊喜");
					}
					cancer_tv.setOnClickListener(OrderDetailActivity.this);
				} else if (state.equals("complete") && payment_state.equals("paid") && shipment_state.equals("pending")) {
					order_state.setText("宝贝正准备配送");
					order_tip.setText("请耐心等待惊喜");
					ship_state.setText("等待接单");
					ship_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
					// 等待送达
					oder_state.setText("等待送达");
					oder_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
					cancer_tv.setVisibility(View.VISIBLE);
					cancer_tv.setOnClickListener(OrderDetailActivity.this);

					shipflag = false;
				} else if (state.equals("finished")) {
					// 订单完成
					completeOrder();
				} else if (state.equals("canceled")) {
					// Canceled orders reuse the helper the cancel dialog calls on success, so both
					// paths end on the same screen.
					cancelOrder();
				}
				// This check stands apart from the chain above and runs after whichever branch
				// matched. For example, a complete order with payment_state waiting and
				// shipment_state shipped first gets the pay layout. This block then overwrites the
				// button text and sets shipflag to true, so the button confirms receipt.
				if (state.equals("complete") && shipment_state.equals("shipped")) {
					// 商家已发货
					order_state.setText("宝贝正在配送中");
					order_tip.setText("请耐心等待惊喜");
					if (t.getPayment_method().get("name").equals("货到付款")) {
						oder_state.setText("货到付款");
					} else {
						oder_state.setText("已支付");
					}
					ship_state.setText("商家已接单");
					ship_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
					// 等待送达
					oder_state.setText("等待送达");

					cancer_tv.setVisibility(View.GONE);
					// 去收货布局
					bottom_layout.setVisibility(View.VISIBLE);
					pay_btn.setVisibility(View.VISIBLE);
					pay_btn.setText("确认收货");
					// 点击确认收货
					pay_btn.setOnClickListener(OrderDetailActivity.this);
					shipflag = true;
				}
				// 商家名称和状态
				shop_name.setText(t.getShop().getName());

				// Without a coupon, couponInfo keeps its earlier value, which is null on a first
				// load.
				if (t.getUser_coupon() != null) {
					couponInfo = t.getUser_coupon().getCoupon().getName();
				}
				// 总价
				remainingTotal = t.getRemaining_total();
				// The visible price is the full total, while remainingTotal above is what the
				// payment screen receives.
				all_price.setText("￥" + t.getTotal());
				// 配送方式
				ship_tv.setText("配送方式：	" + t.getShipping_method().getName());
				// 菜品
				mDatas = t.getline_items();
				number_text = t.getNumber();
				order_num.setText("订单号：	" + number_text);

				text_shouhuoren.setText("收货人：	" + t.getShip_address().getName());
				text_shouhuonum.setText("联系电话：	" + t.getShip_address().getPhone());
				contact_phone.setText("商家电话：	" + t.getShop().getContact());
				text_shouhuodizhi.setText(t.getShip_address().getAddress());
				// 支付方式
				payment_method.setText("支付方式：	" + t.getPayment_method().get("name"));

				completed_at.setText("下单时间：	" + CountTime.getTime(t.getCompleted_at()));
				// 刷新数据
				order_list.setAdapter(mAdapter = new CommonAdapter<Line_item>(context, mDatas, R.layout.order_detail_item) {
					@Override
					public void convert(ViewHolder helper, Line_item item) {
						// Each row shows name, price with a yuan sign and quantity prefixed by x;
						// a new adapter is built on every successful load.
						helper.setText(R.id.order_item_name, item.getName());
						helper.setText(R.id.order_item_price, "￥" + item.getPrice());
						helper.setText(R.id.order_item_num, "x" + item.getQuantity());
					}
				});
			}

			// A failed load changes nothing, so the views keep what the layout or an earlier load
			// set.
			@Override
			public void onFailure(JSONObject json) {
			}
		});
	}

	// 订单完成
	private void completeOrder() {
		order_state.setText("订单已完成");
		order_tip.setText("订单超过24小时将自动完成");
		oder_state.setText("订单已提交");
		oder_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
		ship_state.setText("商家已接单");
		ship_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
		send_state.setText("已送达");
		send_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
		cancer_tv.setVisibility(View.GONE);
		pay_btn.setVisibility(View.GONE);
		// The evaluate button appears only when the last loaded order had no comment; after
		// receipt is confirmed, this check reuses that loaded value.
		if (comment == null) {
			bottom_layout.setVisibility(View.VISIBLE);
			evaluate_btn.setVisibility(View.VISIBLE);
		}

	}

	// 取消订单
	private void cancelOrder() {
		order_state.setText("订单已取消");
		order_tip.setText("欢迎再次光临");
		oder_state.setText("等待支付");
		oder_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
		ship_state.setText("订单已取消");
		ship_state.setTextColor(getResources().getColor(R.color.titlebar_bg));
		send_state.setVisibility(View.GONE);
		ship_arrows.setVisibility(View.GONE);
		pay_btn.setVisibility(View.GONE);
		// Hiding the whole bottom bar removes any pay, receive or evaluate button left from an
		// earlier state.
		bottom_layout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.order_back:
			finish();
			break;

		// 评论
		case R.id.evaluate_btn:
			Intent i = new Intent(OrderDetailActivity.this, CommentActivity.class);
			i.putExtra("number", orderNum);
			// Request code 1 is matched in onActivityResult to hide the evaluate button once
			// commenting reports RESULT_OK.
			startActivityForResult(i, 1);
			break;
		// 去支付
		case R.id.pay_btn:
			// One button serves two actions: shipflag, set during loading, picks receipt
			// confirmation for shipped orders and payment otherwise.
			if (shipflag) {
				String urlString = CL.BASEURL + CL.RECEIVE;
				urlString = urlString.replace("number", orderNum);
				String token = GetToken.getToken(context);
				RequestParams params = new RequestParams();
				params.put("access_token", token);
				OrderReceiveLoader.ReceiveOrder(urlString, params, context, new CallBackHandler<Order>() {

					@Override
					public void onSuccess(Order t) {
						Toast.makeText(context, "收货成功,祝您生活愉快", Toast.LENGTH_SHORT).show();
						// On success the screen switches to the finished layout locally, without
						// reloading the order.
						completeOrder();
					}

					@Override
					public void onFailure(JSONObject errorResponse) {

					}

				});
			} else {
				Intent intent = new Intent(OrderDetailActivity.this, ChoicePaymentActivity.class);
				intent.putExtra("number", number_text);
				// The payment screen gets the server's order number, the remaining amount as a
				// float and the coupon name, which may be null.
				intent.putExtra("price", remainingTotal);
				intent.putExtra("coupon", couponInfo);
				startActivity(intent);
			}
			break;
		// 取消订单
		case R.id.cancer_tv:
			// The dialog is built on the activity rather than the stored application context,
			// since a dialog needs an activity window.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认取消此订单吗？");
			builder.setTitle("提示");
			builder.setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					RequestParams params = new RequestParams();
					params.put("access_token", GetToken.getToken(context));
					// Cancellation targets the detail URL built in onCreate, and the view changes
					// only after the server confirms.
					OrderCancelLoader.deleteOrder(url, params, context, new CallBackHandler<Order>() {

						@Override
						public void onSuccess(Order t) {
							Toast.makeText(context, "已取消此订单", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							cancelOrder();
							// cancelOrder leaves the cancel link's visibility alone, so it is
							// hidden here.
							cancer_tv.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(JSONObject errorResponse) {

						}
					});

				}
			});
			builder.create().show();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Only a successful return from the comment screen, under request code 1, hides
				// the evaluate action and its bar.
				bottom_layout.setVisibility(View.GONE);
				evaluate_btn.setVisibility(View.GONE);
			}
		}
	}

	// 布局初始化
	private void initView() {
		// 商品列表
		order_list = (NoScrollListView) findViewById(R.id.order_list);
		// 返回按钮布局
		fanhui = (LinearLayout) findViewById(R.id.order_back);
		// 收货人姓名、电话、地址
		text_shouhuoren = (TextView) findViewById(R.id.user_name);
		text_shouhuonum = (TextView) findViewById(R.id.user_phone);
		text_shouhuodizhi = (TextView) findViewById(R.id.user_address);
		// 订单号
		order_num = (TextView) findViewById(R.id.order_num);
		// 总金额
		all_price = (TextView) findViewById(R.id.all_price);
		// 配送
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		ship_tv = (TextView) findViewById(R.id.ship_tv);
		payment_method = (TextView) findViewById(R.id.order_payment);
		// 订单状态和小提示布局

		order_state = (TextView) findViewById(R.id.order_state);
		order_tip = (TextView) findViewById(R.id.order_tip);
		// 商家名称
		shop_name = (TextView) findViewById(R.id.shop_name);
		ship_arrows = (ImageView) findViewById(R.id.ship_arrows);
		// 订单提交
		oder_state = (TextView) findViewById(R.id.oder_state);
		// 商家接单 送达
		ship_state = (TextView) findViewById(R.id.ship_state);
		send_state = (TextView) findViewById(R.id.send_state);
		// 下单时间
		completed_at = (TextView) findViewById(R.id.order_time);
		cancer_tv = (TextView) findViewById(R.id.cancer_tv);
		pay_btn = (Button) findViewById(R.id.pay_btn);
		evaluate_btn = (Button) findViewById(R.id.evaluate_btn);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		// 事件监听
		fanhui.setOnClickListener(this);

		// Only back and evaluate get listeners here; the pay button and cancel link get theirs in
		// loadOrder once the order's state shows they apply, so they do nothing until a load
		// succeeds.
		evaluate_btn.setOnClickListener(this);
	}
}
