/*
 * Shows the user's coupons page by page, with pull-to-refresh and pull-to-load-more, and draws
 * each coupon according to its state. getCouponDatas requests one page with the token. On success
 * it appends the page to user_coupons, builds the CommonAdapter once (its convert chooses
 * background and colours), and afterwards only notifies it. slidFlag records the gesture that
 * started the request so the right spinner ends. mpage and pages come from the response and stop
 * load-more at the last page.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.web.api.CouponLoader;
import com.torbedor.web.modle.User_coupons;
import com.torbedor.web.response.CouponsRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class EnvelopeActivity extends Activity implements View.OnClickListener {
	LinearLayout fanhui;
	private ListView coupon_list;
	private LinearLayout layout_nothing;
	private List<User_coupons> user_coupons;
	Context context;
	/**
	 * Current page, taken from each response; raised before a load-more request and lowered again
	 * on failure.
	 */
	private int mpage;
	private int pages;
	private CommonAdapter<User_coupons> mAdapter;
	private PullToRefreshLayout refresh_view;
	/**
	 * 0 means no gesture is pending, 1 a refresh and 2 a load-more.
	 */
	private int slidFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon);
		this.context = getApplicationContext();
		mpage = 1;
		slidFlag = 0;
		coupon_list = (ListView) this.findViewById(R.id.user_coupon_list);
		// A transparent selector means tapped rows show no highlight.
		coupon_list.setSelector(R.color.transparent);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());

		fanhui = (LinearLayout) findViewById(R.id.coupon_back);
		fanhui.setOnClickListener(this);

		layout_nothing = (LinearLayout) findViewById(R.id.layout_nothing);
		getCouponDatas(mpage);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Only the page and token are sent, so the page size is left to the server.
	 */
	private void getCouponDatas(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("access_token", GetToken.getToken(context));

		String url = CL.BASEURL + CL.ACCOUNTCOUPONS;
		CouponLoader.getcoupon(url, params, context, new CallBackHandler<CouponsRespondse>() {
			@Override
			public void onSuccess(CouponsRespondse t) {
				pages = t.getPages();
				mpage = t.getCurrent_page();
				// A null list means a first load or a refresh, so the page's list is the one the
				// new adapter wraps; later pages are appended to it.
				if (user_coupons == null) {
					user_coupons = t.getUser_coupons();
				}else {
					user_coupons.addAll(t.getUser_coupons());
				}
				
				if (mAdapter == null) {
					// The adapter wraps user_coupons with the coupon row layout, and convert runs
					// for every row that is shown.
					coupon_list.setAdapter(mAdapter = new CommonAdapter<User_coupons>(context, user_coupons, R.layout.gouwu_gouwuquan_item) {
						@Override
						public void convert(ViewHolder helper, User_coupons item) {
							((TextView) helper.getView(R.id.account_tv)).setTextColor(Color.parseColor("#b1b1b1"));
							((TextView) helper.getView(R.id.coupon_text)).setTextColor(Color.parseColor("#b1b1b1"));
							((TextView) helper.getView(R.id.contition_tv)).setTextColor(Color.parseColor("#b1b1b1"));
							// Every row is first set grey, since rows are reused; an unused coupon
							// that has not expired gets the yellow background and text, an expired
							// unused one the expired background, and an activated one the used
							// background.
							if (item.getActived_at() == null) {
								if (item.isExpired()) {
									helper.getConvertView().setBackgroundResource(R.drawable.coupon_expired);
								} else {
									helper.getConvertView().setBackgroundResource(R.drawable.coupon_bg);
									((TextView) helper.getView(R.id.account_tv)).setTextColor(Color.parseColor("#f8d71d"));
									((TextView) helper.getView(R.id.coupon_text)).setTextColor(Color.parseColor("#f8d71d"));
									((TextView) helper.getView(R.id.contition_tv)).setTextColor(Color.parseColor("#f8d71d"));
								}
							} else {
								helper.getConvertView().setBackgroundResource(R.drawable.coupon_use);
							}
							// The amount stays 0 and the condition empty when the coupon or its
							// preferences are missing.
							helper.setText(R.id.contition_tv, "");
							float moneyCount = 0;
							if (item.getCoupon() != null) {
								if (item.getCoupon().getPreferences() != null) {
									String moneyCountStr = item.getCoupon().getPreferences().get("amount");
									// The amount string is parsed as a float and shown truncated
									// to an int, so "20.5" is shown as 20.
									moneyCount = Float.parseFloat(moneyCountStr);
									helper.setText(R.id.contition_tv, item.getCoupon().getName());
								}
							}
							helper.setText(R.id.account_tv, (int) moneyCount + "");
							// The expiry day comes from CountTime.getDay, followed by a fixed
							// suffix.
							helper.setText(R.id.effective_date_tv, CountTime.getDay(item.getExpires_at()) + "过期");
							}
					});
				} else {
					mAdapter.notifyDataSetChanged();
				}
				
				// With no rows, the list is hidden and the empty-state layout shown.
				if(mAdapter == null || mAdapter.getCount() == 0){
					coupon_list.setVisibility(View.GONE);
					layout_nothing.setVisibility(View.VISIBLE);
				}
				
				// Ends only the spinner of the gesture that started this request, then clears the
				// flag.
				if (slidFlag == 1) {
					refresh_view.refreshFinish(0);
					slidFlag = 0;
				}else if (slidFlag == 2) {
					refresh_view.loadmoreFinish(0);
					slidFlag = 0;
				}
				
			}

			// A failed request shows its message, stops the spinner and gives a load more's page
			// back.
			@Override
			public void onFailure(JSONObject errorResponse) {
				// The server's error message is shown as a toast.
				Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
				if (slidFlag == 1) {
					refresh_view.refreshFinish(0);
				}else if (slidFlag == 2) {
					// Undoes the page increment made in onLoadMore, so a retry asks for the same
					// page.
					mpage --;
					refresh_view.loadmoreFinish(0);
				}
				slidFlag = 0;
			}
		});
	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Resetting the page, adapter and list makes the success path rebuild from page 1
			// instead of appending.
			mpage = 1;
			mAdapter = null;
			slidFlag = 1;
			user_coupons = null;
			getCouponDatas(mpage);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			slidFlag = 2;
			// At the last page no request is made; for example, with pages 2 and mpage 2 a toast
			// shows and the spinner closes, while with mpage 1 page 2 is requested.
			if (mpage == pages) {
				Toast.makeText(context, "已经到底了!",Toast.LENGTH_SHORT).show();
				pullToRefreshLayout.loadmoreFinish(0);
			}else {
				mpage ++;
				getCouponDatas(mpage);

			}
			
		}
	}

}
