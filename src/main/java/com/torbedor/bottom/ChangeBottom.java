/*
 * Drives the bottom tab bar and the main content area. It holds the four tab layouts and one
 * instance of each content fragment; the fragments are created once in the constructor and reused
 * on every switch. Callers set viewId first, then call SetBottom to recolor icons and labels and
 * AddBody to replace the content of container R.id.top. Both methods switch on the same viewId. An
 * id outside the four tabs leaves every tab grey, and AddBody then returns null without replacing
 * anything.
 */
package com.torbedor.bottom;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.found.FoundFragment;
import com.torbedor.notify.NoticeFactroy;
import com.torbedor.order.OrderFragment;
import com.torbedor.shejianmall.R;
import com.torbedor.shopping.ShoppingFragment;
import com.torbedor.user.UserFragment;

public class ChangeBottom {
	private FragmentManager fragmentManager;// 管理Fragment
	/**
	 * Begun anew in each AddBody call, since a transaction can be committed only once.
	 */
	private FragmentTransaction transaction;// 开启一个Fragment事务

	private LinearLayout linear1, linear2, linear3, linear4; // 底部四个按钮

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;


	/**
	 * Label color of the selected tab; unselected labels are #9f9f9f.
	 */
	String green = "#22A402"; // 切换颜色

	private int viewId;
	/**
	 * Found-tab icon chosen by SetBottom; it keeps its previous value (initially 0) when num is
	 * outside 0–3.
	 */
	int img;

	public ChangeBottom(LinearLayout linear1, LinearLayout linear2,
			LinearLayout linear3, LinearLayout linear4) { // 获取底部view
		this.linear1 = linear1;
		this.linear2 = linear2;
		this.linear3 = linear3;
		this.linear4 = linear4;
		// Created once so that switching tabs reuses the same fragment instances.
		foundFragment = new FoundFragment();
		orderFragment = new OrderFragment();
		shoppingFragment = new ShoppingFragment();
		userFragment = new UserFragment();
		findView();
	}

	// 获取底部的控件
	public void findView() {
		// Each tab layout must hold an ImageView at child 0 and a TextView at child 1. A different
		// view type throws ClassCastException here, and a missing child leaves null for SetBottom
		// to fail on.
		img1 = (ImageView) linear1.getChildAt(0);
		text1 = (TextView) linear1.getChildAt(1);// 获取底部文字

		img2 = (ImageView) linear2.getChildAt(0);
		text2 = (TextView) linear2.getChildAt(1);

		img3 = (ImageView) linear3.getChildAt(0);
		text3 = (TextView) linear3.getChildAt(1);

		img4 = (ImageView) linear4.getChildAt(0);
		text4 = (TextView) linear4.getChildAt(1);
	}

	// 添加view
	public Fragment AddBody(FragmentActivity act) {
		fragmentManager = act.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		FrameLayout layout = (FrameLayout) act.findViewById(R.id.top);
		TextView text = new TextView(act);

		text.setTextSize(30);
		text.setTextColor(Color.parseColor("#ffffff"));
		text.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		text.setLayoutParams(params);

		Fragment fragment = null;

		// Each case sets the order badge, then swaps in the tab's fragment. The badge is hidden
		// only while the order tab is shown.
		switch (this.getViewId()) {
		case R.id.fra_shopping:// 商城
			NoticeFactroy.showordernum();
			fragment = shoppingFragment;
			transaction.replace(R.id.top, fragment);
			// commit schedules the replacement to run later; committing after the activity has
			// saved its state throws IllegalStateException.
			transaction.commit();
			break;
		case R.id.fra_order:// 订单
			NoticeFactroy.hideOrderNum();
			fragment = orderFragment;
			transaction.replace(R.id.top, fragment);
			transaction.commit();
			break;
		case R.id.fra_found:// 发现
			NoticeFactroy.showordernum();
			fragment = foundFragment;
			transaction.replace(R.id.top, fragment);
			transaction.commit();
			break;
		case R.id.fra_user:// 用户
			NoticeFactroy.showordernum();
			fragment = userFragment;
			transaction.replace(R.id.top, fragment);
			transaction.commit();
			break;
		}
		return fragment;
	}

	// 改变底部导航颜色
	public void SetBottom(int num) {
		// Values 0, 1 and 2 all pick bottom_foundm; only 3 picks bottom_found. For example,
		// tapping found passes 3, giving bottom_found and a green found label.
		if (num == 0) {
			img = R.drawable.bottom_foundm;
		} else if (num == 1) {
			img = R.drawable.bottom_foundm;
		} else if (num == 2) {
			img = R.drawable.bottom_foundm;
		} else if (num == 3) { 
			// 若跳转到我的发现界面,底部发现的功能有不同
			img = R.drawable.bottom_found;
		}

		// Every tab is reset to its unselected look first, so only the tab chosen below ends up
		// highlighted.
		img1.setBackgroundResource(R.drawable.bottom_shoppingm);
		img2.setBackgroundResource(R.drawable.bottom_orderm);
		img3.setBackgroundResource(img);// 发现按钮的背景
		img4.setBackgroundResource(R.drawable.bottom_userm);

		text1.setTextColor(Color.parseColor("#9f9f9f"));
		text2.setTextColor(Color.parseColor("#9f9f9f"));
		text3.setTextColor(Color.parseColor("#9f9f9f"));
		text4.setTextColor(Color.parseColor("#9f9f9f"));

		switch (this.getViewId()) {
		case R.id.fra_shopping:
			img1.setBackgroundResource(R.drawable.bottom_shopping);
			text1.setTextColor(Color.parseColor(green));
			break;
		case R.id.fra_order:
			img2.setBackgroundResource(R.drawable.bottom_order);
			text2.setTextColor(Color.parseColor(green));
			break;
		// Only the label changes here; the found icon was already set from num above.
		case R.id.fra_found:
			text3.setTextColor(Color.parseColor(green));
			break;
		case R.id.fra_user:
			img4.setBackgroundResource(R.drawable.bottom_user);
			text4.setTextColor(Color.parseColor(green));
			break;
		}
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	UserFragment userFragment;// 我的
	OrderFragment orderFragment;// 购买单
	FoundFragment foundFragment;// 发现
	ShoppingFragment shoppingFragment;// 商城
}
