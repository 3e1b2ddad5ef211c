/*
 * Lists the shops the user has liked, ten per page, with pull-to-refresh and pull-to-load-more,
 * and opens a shop's page when a row is tapped. displayAttentionShops requests one page. Its
 * success callback appends the page to shops, builds the adapter once through
 * DisplayAttentionedShops using the current location, and for later pages only notifies the
 * adapter. completFlag records which gesture started the request, so the callback ends the right
 * spinner. A refresh clears shops and the adapter first, so that page 1 rebuilds the list instead
 * of being appended.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.baidulocation.LocationProvider;
import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.utils.DisplayAttentionedShops;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.shopping.views.PullableListView;
import com.torbedor.web.api.GetLikesLoader;
import com.torbedor.web.modle.Shop;
import com.torbedor.web.response.LikesRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class AttentionsActivity extends Activity implements View.OnClickListener {
	Context context;
	/**
	 * The page last requested or loaded; it is raised before a load-more request and lowered again
	 * if that request fails.
	 */
	int current_page;
	/**
	 * Total page count reported by the server; reaching it stops load-more.
	 */
	int pages;
	private Dialog dialog;
	LinearLayout fanhui;
	private ListView list_attention;
	private LinearLayout layout_nothing;
	private List<Shop> shops;
	private CommonAdapter<Shop> mAdapter;
	private PullToRefreshLayout refresh_view;
	/**
	 * 0 means no gesture is pending, 1 a refresh and 2 a load-more.
	 */
	private int completFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_attenton);
		context = getApplicationContext();
		dialog = MakeDialog.createLoadingDialog(this);
		list_attention = (PullableListView) findViewById(R.id.list_attention);
		layout_nothing = (LinearLayout) findViewById(R.id.layout_attention_nothing);

		fanhui = (LinearLayout) findViewById(R.id.attention_back_layout);
		fanhui.setOnClickListener(this);

		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());

		displayAttentionShops(1);
		completFlag = 0;
		list_attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The shop is taken from the shown row, as shops is null while a refresh loads or
				// after it failed.
				String shopId = ((Shop) parent.getItemAtPosition(position)).getId();
				Intent intent = new Intent(AttentionsActivity.this, ShopMainActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_back_layout:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 关注的店铺
	 * 
	 * @param page
	 */
	private void displayAttentionShops(int page) {
		// 显示ProgressDialog
		if (!dialog.isShowing()) {
			dialog.show();
		}

		String url = CL.BASEURL + CL.LIKE;
		RequestParams params = new RequestParams();
		params.put("access_token", GetToken.getToken(context));
		params.put("likeable_type", "shop");
		params.put("page", page);
		// Pages hold ten shops each.
		params.put("per_page", 10);

		GetLikesLoader.getLikes(url, params, context, new CallBackHandler<LikesRespondse>() {
			@Override
			public void onSuccess(LikesRespondse t) {
				current_page = t.getCurrent_page();
				pages = t.getPages();
				// A null list means a first load or a refresh, so the page's list becomes the one
				// passed to the adapter; later pages are appended to it.
				if (shops == null) {
					shops = t.getShops();
				}else {
					shops.addAll(t.getShops());
				}
				if (mAdapter == null) {
					// The adapter is created by the helper, using the latitude and longitude
					// LocationProvider currently holds, then read back from the ListView so later
					// pages only need notifyDataSetChanged.
					DisplayAttentionedShops.setAttionListview(list_attention, shops, context, LocationProvider.locationInfo.getLatitude(), LocationProvider.locationInfo.getLongitude());
					mAdapter = (CommonAdapter<Shop>) list_attention.getAdapter();
				}else {
					mAdapter.notifyDataSetChanged();
				}
		
				// With no rows, the list is hidden and the empty-state layout shown.
				if (list_attention == null || list_attention.getCount() == 0) {
					list_attention.setVisibility(View.GONE);
					layout_nothing.setVisibility(View.VISIBLE);
				}
				// 请求完成 隐藏ProgressDialog
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Ends only the spinner of the gesture that started this request, then clears the
				// flag.
				if (completFlag == 1) {
					refresh_view.refreshFinish(0);
					completFlag = 0;
				} else if (completFlag == 2) {
					// 加载完成
					refresh_view.loadmoreFinish(0);
					completFlag = 0;
				}
			}

			// The dialog is closed, the gesture ended and a load more's page given back.
			@Override
			public void onFailure(JSONObject errorResponse) {
				// 数据请求失败时 隐藏ProgressDialog
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (completFlag == 1) {
					refresh_view.refreshFinish(0);
				} else if (completFlag == 2) {
					// Undoes the page increment made in onLoadMore, so the next pull asks for the
					// same page again.
					current_page--;
					refresh_view.loadmoreFinish(0);
				}
				completFlag = 0;

			}
		});
	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Clearing both makes the success path take the first-load branch and rebuild from
			// page 1.
			mAdapter = null;
			shops = null;
			completFlag = 1;
		
			displayAttentionShops(1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// At the last page no request is made: a toast shows and the load-more spinner closes;
			// for example, with pages 3 and current_page 3, nothing loads.
			if (current_page == pages) {
				Toast.makeText(context, "已经到底了!",Toast.LENGTH_SHORT).show();
				pullToRefreshLayout.loadmoreFinish(0);
			}else {
				completFlag = 2;
				// For example, current_page 1 becomes 2 and page 2 is requested; a failure brings
				// it back to 1.
				current_page++;
				displayAttentionShops(current_page);
			}
			
		}
	}

}
