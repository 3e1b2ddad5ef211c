/*
 * Shows the four-tab bottom bar (shop, order, found, user). On view creation it maps the
 * "fragment" argument to a tab view id. It builds a red order-count badge on the order tab,
 * publishes it through NoticeFactroy, and creates a ChangeBottom that highlights tabs and swaps
 * the main content. Taps pass the tapped panel's id to the same changeFragment. For the order and
 * user tabs, a user without a token is sent to the login activity instead.
 */
package com.torbedor.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.notify.NoticeFactroy;
import com.torbedor.notify.OrderService;
import com.torbedor.registlogoin.RegistAndLogoinActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shopping.views.BadgeView;

@SuppressLint("NewApi")
public class BottomFragment extends Fragment {

	private LinearLayout fra_shop, fra_order, fra_found, fra_user;
	private View view;
	private int tabIndex;
	private Context context;
	private ChangeBottom changeBottom;
	public static BottomFragment sharedInstance = null;

	private BadgeView badgeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// 跳转登录回来判断
		int tabId = this.getArguments().getInt("fragment");
		// Needs an arguments bundle; getInt yields 0 when the key is missing. Values 1–4 map to
		// tab ids, e.g. 2 becomes R.id.fra_order, and other nonzero values fall back to shopping.
		// 0 stays 0, which matches no case in changeFragment, so no tab is selected and no content
		// is placed.
		if(tabId!=0){
			switch (tabId) {
			case 1:
				tabId = R.id.fra_shopping;//判断跳转回来进入哪一分区
				break;
			case 2:
				tabId = R.id.fra_order;
				break;
			case 3:
				tabId = R.id.fra_found;
				break;
			case 4:
				tabId = R.id.fra_user;
				break;

			default:
				tabId = R.id.fra_shopping;
				break;
			}
		}
		// Application context used below for the order-count request, the badge and the token
		// checks.
		context = getActivity().getApplicationContext();
		view = inflater.inflate(R.layout.util_bottom, null, false);
		fra_shop = (LinearLayout) view.findViewById(R.id.fra_shopping);
		fra_order = (LinearLayout) view.findViewById(R.id.fra_order);
		fra_found = (LinearLayout) view.findViewById(R.id.fra_found);
		fra_user = (LinearLayout) view.findViewById(R.id.fra_user);
		// 获取订单数量
		OrderService.getOrderNum(context);
		// The badge is made anew for each view the fragment creates.
		badgeView = new BadgeView(context, fra_order.findViewById(R.id.order_num_bt)); // 初始化红点
		
		// Badge styling: position 2, 10 px margins, white text on red.
		badgeView.setTextSize(12);// 文字大小
		badgeView.setBadgePosition(2);// 设置显示位置
		badgeView.setBadgeMargin(10, 10);// 距离边的距离
		badgeView.setBadgeBackgroundColor(Color.RED);// 消息框颜色
		badgeView.setTextColor(Color.WHITE);// 消息文字颜色
		// Shows the count NoticeFactroy holds at this moment.
		badgeView.setText(""+NoticeFactroy.ordernum);//下单数
		// Publishes this view's badge through a static field, replacing the badge from any earlier
		// view.
		NoticeFactroy.ordersnumView = badgeView;
		changeBottom = new ChangeBottom(fra_shop, fra_order, fra_found, fra_user);

		// tabIndex stays 0 here, so SetBottom receives 0 for every tab except found, which passes
		// 3 itself.
		tabIndex = 0;
		// Static pointer to the most recently created view's fragment.
		sharedInstance = this;  // 静态initialize实例

		// Must run after changeBottom exists, because changeFragment uses it in every case.
		changeFragment(tabId);  // 切换Fragment

		// Dispatch is by the clicked view's id, and those ids are the same R.id values that
		// changeFragment switches on.
		fra_shop.setOnClickListener(new MyClick());
		fra_order.setOnClickListener(new MyClick());
		fra_found.setOnClickListener(new MyClick());
		fra_user.setOnClickListener(new MyClick());

		return view;

	}

	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId(); 
			changeFragment(id);
		}
	}

	/**
	 * Each branch sets viewId before SetBottom and AddBody, because both of them read it to pick
	 * the tab.
	 */
	private void changeFragment(int id) {
		switch (id) {
		case R.id.fra_shopping://商城
			changeBottom.setViewId(R.id.fra_shopping);
			changeBottom.SetBottom(tabIndex);
			changeBottom.AddBody(getActivity());
			break;

		case R.id.fra_order:// 订单
			// 无登录状态下
			if (TextUtils.isEmpty(GetToken.getToken(context))) {
				Intent intent = new Intent(getActivity(),RegistAndLogoinActivity.class);
				startActivity(intent);
			} else {
				changeBottom.setViewId(R.id.fra_order);
				changeBottom.SetBottom(tabIndex);
				changeBottom.AddBody(getActivity());
			}
			break;

		case R.id.fra_found:// 发现
			changeBottom.setViewId(R.id.fra_found);
			// The found tab passes 3 so SetBottom picks its distinct icon.
			changeBottom.SetBottom(3);
			changeBottom.AddBody(getActivity());
			break;

		case R.id.fra_user:// 用户
			if (TextUtils.isEmpty(GetToken.getToken(context))) {
				Intent intent = new Intent(getActivity(),RegistAndLogoinActivity.class);
				startActivity(intent);
			} else {
				changeBottom.setViewId(R.id.fra_user);
				changeBottom.SetBottom(tabIndex);
				changeBottom.AddBody(getActivity());
			}
			break;

		}

	}

}
