/*
 * Shows the user's coupons that can be used for one order, lets the user pick one or none, and
 * posts that choice to the server. onCreate builds the list URL from the order number passed in,
 * wires the listeners and loads page 1. getCouponDatas fetches a page and appends it to the list
 * shared with the adapter; MyListener resets or advances the page and sets slidFlag so the
 * callback knows which spinner to stop. The confirm button reads select, which the row listener
 * and the no-coupon row set, and returns the server's remaining total with RESULT_OK, plus the
 * coupon name when a coupon was used.
 */
package com.torbedor.shop.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.web.api.CouponLoader;
import com.torbedor.web.api.OrderCancelLoader;
import com.torbedor.web.api.PostOderLoader;
import com.torbedor.web.modle.Order;
import com.torbedor.web.modle.User_coupons;
import com.torbedor.web.response.CouponsRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class UseCounponActivity extends Activity implements View.OnClickListener {
	ListView coupon_list;
	Context context;
	LinearLayout fanhui;
	private PullToRefreshLayout refresh_view;
	private UseCouponAdapter mAdapter;
	private String url;
	private List<User_coupons> user_coupons;
	/**
	 * Page last loaded, taken from the server's current_page on success; pages holds the server's
	 * total page count, and load more compares the two to decide whether to fetch.
	 */
	private int mpage;
	private int pages;
	/**
	 * Chosen row: 1000 until the user picks, -1 for no coupon, otherwise a list position indexing
	 * the shown adapter.
	 */
	private int select;
	private String number;
	private RelativeLayout delete_coupon_layout;
	private ImageView delete_coupon_iv;
	private Button use_coupon_btn;
	private String id;
	/**
	 * Pending pull gesture: 0 for none, 1 for refresh, 2 for load more; the load callback reads it
	 * to finish the matching spinner and then sets it back to 0.
	 */
	private int slidFlag;
	private LinearLayout layout_nothing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwu_youhuijuan);
		context = getApplicationContext();
		mpage = 1;
		select = 1000;
		slidFlag = 0;
		number = getIntent().getStringExtra("number");

		coupon_list = (ListView) findViewById(R.id.useable_coupon_list);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());
		delete_coupon_layout = (RelativeLayout) findViewById(R.id.delete_coupon_layout);
		delete_coupon_layout.setOnClickListener(this);
		fanhui = (LinearLayout) findViewById(R.id.coupon_back);
		fanhui.setOnClickListener(this);
		layout_nothing = (LinearLayout) findViewById(R.id.layout_nothing);
		use_coupon_btn = (Button) findViewById(R.id.use_coupon_btn);
		use_coupon_btn.setOnClickListener(this);
		// The "number" placeholder in the endpoint path is replaced by the order number from the
		// intent, and this one url serves for listing coupons and for both confirm requests.
		url = CL.BASEURL + CL.USEABLECOUPONS;
		url = url.replace("number", number);
		// 内部购物券check_view
		delete_coupon_iv = (ImageView) findViewById(R.id.delete_coupon_iv);
		// The first page loads at once with slidFlag 0, so no spinner is stopped when it returns.
		getCouponDatas(mpage);

		// 优惠券选择监听
		coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// The position indexes the shown adapter's rows, which the confirm button reads.
				// During a refresh mAdapter is null, so the shown adapter marks the row.
				select = position;

				UseCouponAdapter shown = (UseCouponAdapter) parent.getAdapter();
				shown.setSelectItem(select);
				shown.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_back:
			finish();
			break;
		case R.id.delete_coupon_layout:// 删除使用优惠券
			// Position -1 matches no row, so the shown adapter, if any, drops any highlight while
			// this row shows as checked.
			delete_coupon_iv.setBackgroundResource(R.drawable.check);
			select = -1;
			UseCouponAdapter shown = (UseCouponAdapter) coupon_list.getAdapter();
			if (shown != null) {
				shown.setSelectItem(select);
				shown.notifyDataSetInvalidated();
			}
			break;
		case R.id.use_coupon_btn:// 确定优惠券
			// 1000 is only the start value, so this branch means neither a coupon row nor the
			// no-coupon row has been picked.
			if (select == 1000) {
				Toast.makeText(context, "您还没有选择!", Toast.LENGTH_SHORT).show();
			} else if (select == -1) {
				// For no coupon, only the token is sent to the same url through OrderCancelLoader,
				// and the result carries only the new remaining total.
				RequestParams params = new RequestParams();
				params.put("access_token", GetToken.getToken(context));
				OrderCancelLoader.deleteOrder(url, params, context,
						new CallBackHandler<Order>() {

							@Override
							public void onSuccess(Order t) {
								Intent data = new Intent();
								data.putExtra("price", t.getRemaining_total());
								UseCounponActivity.this.setResult(RESULT_OK, data);
								UseCounponActivity.this.finish();
							}

							@Override
							public void onFailure(JSONObject errorResponse) {
								Toast.makeText(UseCounponActivity.this.context,
										GetMessage.getMessage(errorResponse),
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				RequestParams params = new RequestParams();
				params.put("access_token", GetToken.getToken(context));
				// The chosen row's coupon id is posted, and the result carries the new total and the
				// coupon name.
				params.put("id", ((User_coupons) coupon_list.getAdapter().getItem(select)).getId());
				Log.i("postOder", "paramsurl;" + url);
				PostOderLoader.postOder(url, params, context,
						new CallBackHandler<Order>() {

							@Override
							public void onSuccess(Order t) {
								Intent data = new Intent();
								data.putExtra("price", t.getRemaining_total());
								data.putExtra("coupon", t.getUser_coupon()
										.getCoupon().getName());
								UseCounponActivity.this.setResult(RESULT_OK, data);
								UseCounponActivity.this.finish();
							}

							@Override
							public void onFailure(JSONObject json) {
								Toast.makeText(UseCounponActivity.this.context,
										GetMessage.getMessage(json),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		default:
			break;
		}
	}

	// --------------get可用优惠券---------------------------------------------
	private void getCouponDatas(int page) {

		RequestParams params = new RequestParams();
		params.put("access_token", GetToken.getToken(context));
		// The page index goes out as the "page" parameter next to the access token.
		params.put("page", page);
		Log.i("UseCounponActivity", url);

		CouponLoader.getcoupon(url, params, context,
				new CallBackHandler<CouponsRespondse>() {

					@Override
					public void onSuccess(CouponsRespondse t) {
						// The server's page fields overwrite mpage and pages, so the counters
						// follow the page the server actually returned.
						pages = t.getPages();
						mpage = t.getCurrent_page();
						// After a refresh user_coupons is null, so the new page becomes the list
						// and a new adapter is built around it. Otherwise the page is appended to
						// the list the adapter already holds, and notifyDataSetChanged redraws it;
						// for example, two loads of 10 coupons give 20 rows.
						if (user_coupons == null) {
							user_coupons = t.getUser_coupons();
						} else {
							user_coupons.addAll(t.getUser_coupons());
						}
						if (mAdapter == null) {
							mAdapter = new UseCouponAdapter(UseCounponActivity.this.context,
									user_coupons);
							coupon_list.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// An empty list after a load hides the list and the confirm button and
						// shows the empty layout instead.
						if (user_coupons.isEmpty()) {
							coupon_list.setVisibility(View.GONE);
							layout_nothing.setVisibility(View.VISIBLE);
							use_coupon_btn.setVisibility(View.GONE);
						}
						// Only the spinner of the pending gesture is stopped, and the flag is
						// cleared so a later load does not stop it again.
						if (slidFlag == 1) {
							refresh_view.refreshFinish(0);
							slidFlag = 0;
						} else if (slidFlag == 2) {
							refresh_view.loadmoreFinish(0);
							slidFlag = 0;
						}

					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						Toast.makeText(context, GetMessage.getMessage(errorResponse),
								Toast.LENGTH_SHORT).show();
						// The spinner stops and a failed load more gives its page back.
						if (slidFlag == 1) {
							refresh_view.refreshFinish(0);
						} else if (slidFlag == 2) {
							mpage--;
							refresh_view.loadmoreFinish(0);
						}
						slidFlag = 0;
					}
				});
	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Refresh drops the list and the adapter so the next success rebuilds both from page
			// 1. Until then the old adapter stays on the ListView, which is why the click handlers
			// read the ListView's adapter.
			mpage = 1;
			mAdapter = null;
			slidFlag = 1;
			user_coupons = null;
			getCouponDatas(1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			slidFlag = 2;
			// When mpage equals pages, the last page is already loaded, so no request is sent and
			// the spinner stops at once; with pages 3 and mpage 2, page 3 is fetched.
			if (mpage != pages) {
				mpage++;
				getCouponDatas(mpage);
			} else {
				Toast.makeText(context, "已经到底了!", Toast.LENGTH_SHORT).show();
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}
	}

}
