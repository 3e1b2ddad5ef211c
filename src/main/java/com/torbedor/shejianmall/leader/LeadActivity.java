/*
 * Entry screen that checks the stored login token first, then chooses between a one-time guide and
 * the loading screen. A flag in the leadinfo preferences records whether the guide has been shown.
 * On the first launch the flag is set and four guide pages appear in a paged view with a stack
 * transition. On later launches the activity forwards any incoming shopId to LoadingActivity and
 * finishes. The guide moves on through myclick.
 */
package com.torbedor.shejianmall.leader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.InstrumentedActivity;

import com.torbedor.login.RefreshOuth;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.HasNetwork;
import com.torbedor.shejianmall.utils.LogUtil;

import java.util.ArrayList;

//splash screen with viewpager!
public class LeadActivity extends InstrumentedActivity{
	private JazzyViewPager mJazzy;
	private PagerAdapter adapter;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader);
		context = this.getApplicationContext();
		// Runs before the launch choice below, so the token check happens on every start,
		// whichever path is taken.
		RefreshToken();
		SharedPreferences preferences = context.getSharedPreferences(
				"first_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Sets the ShoppingFragment flag in first_info back to true each time this screen is
		// created.
		editor.putBoolean("ShoppingFragment", true);
		editor.commit();
		SharedPreferences config = context.getSharedPreferences("leadinfo",
				Context.MODE_PRIVATE);
		String info = config.getString("into", "no");
		// The default "no" means the key was never written, which marks the first launch; storing
		// "ok" makes the guide show only once.
		if (info.equals("no")) {
			SharedPreferences.Editor edit = config.edit();
			edit.putString("into", "ok");
			edit.commit();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoadingActivity.class);
			Intent start=getIntent();
			if(start!=null){
				// The extra may be null; LoadingActivity treats null or empty as no shop.
				intent.putExtra("shopId", start.getStringExtra("shopId"));
			}
			startActivity(intent);
			finish();
		}
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view1 = mInflater.inflate(R.layout.load_page_1, null);
		View view2 = mInflater.inflate(R.layout.load_page_2, null);
		View view3 = mInflater.inflate(R.layout.load_page_3, null);
		View view4 = mInflater.inflate(R.layout.load_page_4, null);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		// The page view itself is the key object for each position: it is added on instantiate and
		// removed on destroy, which is why isViewFromObject compares by identity.
		adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				View v = views.get(position);
				// Registers the view under its position so the transition effect can look up the
				// page it animates.
				mJazzy.setObjectForPosition(v, position);
				return v;
			}
		};
		// Has to come after adapter is assigned, because it hands adapter to the pager; it also
		// sets mJazzy, which instantiateItem needs to be non-null.
		setupJazziness(JazzyViewPager.TransitionEffect.Stack);
	}

	/**
	 * Times are in seconds, and created_at plus expires_in is the expiry. Example: created_at
	 * 1000, expires_in 7200 and now 8300 gives 7300 > 7200, so a refresh is sent if the device is
	 * online. A stored "no" means no refresh token was saved, and nothing happens. Offline, the
	 * refresh waits for the next start.
	 */
	private void RefreshToken() {
		SharedPreferences preferences = context.getSharedPreferences(
				"token_info", Context.MODE_PRIVATE);
		String refresh_token = preferences.getString("refresh_token", "no");
		long created_at = preferences.getLong("created_at", 0);
		long expires_in = preferences.getLong("expires_in", 0);
		long currentTime = System.currentTimeMillis() / 1000;
		LogUtil.i("LeadActivity", created_at + "expires_in" + expires_in
				+ "currentTime" + currentTime);
		if (!refresh_token.equals("no") && currentTime - created_at > expires_in) {
			boolean net=HasNetwork.isNetworkAvailable(this);
			if(net){
				RefreshOuth.refreshOuth(context, refresh_token);
			}
		}
	}

	// 点击开始 开始页面
	public void myclick(View v) {
		// Starts LoadingActivity without a shopId extra, so that screen goes on to the main screen
		// after its delay, and closes the guide.
		startActivity(new Intent(this, LoadingActivity.class));
		finish();
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(adapter);
		// Gap of 30 pixels between adjacent pages.
		mJazzy.setPageMargin(30);
	}
}
