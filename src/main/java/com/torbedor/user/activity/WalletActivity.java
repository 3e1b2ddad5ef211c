/*
 * Shows the user's balance total and a list of balance entries, loading the first page of 10 from
 * the server when created. The single request is initDatas(1). Its success callback fills the
 * total label, binds a CommonAdapter over the returned entries, and shows an empty-state layout
 * instead of the list when there are none. The button opens MembershipActivity to redeem a card,
 * and the back layout finishes.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.web.api.BalancesLoader;
import com.torbedor.web.modle.Balance;
import com.torbedor.web.response.BalancesRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class WalletActivity extends Activity implements View.OnClickListener {

	private TextView user_money;
	LinearLayout fanhui;
	private ListView money_list;
	private Button wallet_btn;
	private LinearLayout layout_nothing;
	private CommonAdapter<Balance> mAdapter;
	private List<Balance> balances;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_wallet);
		context = getApplicationContext();
		money_list = (ListView) findViewById(R.id.money_history_list);
		layout_nothing = (LinearLayout) findViewById(R.id.layout_wallet_nothing);
		wallet_btn = (Button) findViewById(R.id.wallet_btn);
		fanhui = (LinearLayout) findViewById(R.id.wallet_back_layout);
		fanhui.setOnClickListener(this);
		wallet_btn.setOnClickListener(this);
		// The success callback writes user_money, which is only assigned on the next line, so this
		// relies on the callback running after onCreate returns.
		initDatas(1);
		user_money = (TextView) findViewById(R.id.user_money);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_back_layout:
			finish();
			break;

		case R.id.wallet_btn:
			Intent intent = new Intent(this, MembershipActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Requests one page of balance entries, 10 per page, for the given page number; this activity
	 * only ever asks for page 1.
	 */
	private void initDatas(int page) {
		String url = CL.BASEURL + CL.BALANCES;
		RequestParams params = new RequestParams();
		params.put("access_token", GetToken.getToken(context));
		params.put("per_page", 10);
		params.put("page", page);
		BalancesLoader.getbalances(url, params, context,
				new CallBackHandler<BalancesRespondse>() {

					@Override
					public void onSuccess(BalancesRespondse t) {
						user_money.setText(t.getTotal() + "");
						balances = t.getBalances();
						// For an empty list the list view is hidden and the empty-state layout
						// shown; the adapter is still set on the hidden list below.
						if (balances.size() == 0) {
							money_list.setVisibility(View.GONE);
							layout_nothing.setVisibility(View.VISIBLE);
						}
						money_list
								.setAdapter(mAdapter = new CommonAdapter<Balance>(
										context, balances,
										R.layout.user_balance_item) {
									@Override
									public void convert(ViewHolder helper,
											Balance item) {
										// Each row shows the formatted creation time, the amount
										// with a ￥ prefix, the same amount without it, and the
										// entry's log text.
										helper.setText(R.id.time_tv,
												CountTime.getTime(item.getCreated_at()));
										helper.setText(R.id.money_tv,
												"￥" + item.getAmount());
										helper.setText(R.id.ship_tv,
												item.getAmount()+"");
										helper.setText(R.id.name_tv,item.getLog());
									}

								});
						((ScrollView) findViewById(R.id.scrollView1))
								.smoothScrollTo(0, 20);

					}

					@Override
					public void onFailure(JSONObject errorResponse) {
					}
				});

	}

}
