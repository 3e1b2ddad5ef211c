/*
 * Splash screen that starts a location request and sets up usage statistics, then routes the user.
 * With a shopId extra it opens that shop's page at once. Without one it waits a second and opens
 * the main screen. It finishes itself in both cases, so Back does not return here.
 */
package com.torbedor.shejianmall.leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.baidulocation.LocationProvider;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shopping.details.ShopMainActivity;

//loading activity
public class LoadingActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huan_ying_xml);
		LocationProvider locationProvider = LocationProvider
				.locationProviderFactory(getApplicationContext(), null);
		locationProvider.startGetLoacation();
		StatService.setAppChannel(this,"shejianmarket",true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
		StatService.setDebugOn(true);//开启调试模式，把调试日志打印在控制台
		String shopId = getIntent().getStringExtra("shopId");
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string.
		if (TextUtils.isEmpty(shopId)) {
			Handler handler = new Handler();
			// The Handler is created on the UI thread in onCreate, so the posted runnable runs
			// there after the 1000 ms delay.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(LoadingActivity.this,
							MainActivity.class));
					finish();
				}
			}, 1000);
			
		}else{
			Intent intent = new Intent(LoadingActivity.this,
					ShopMainActivity.class);
			intent.putExtra("shopId", shopId);
			LogUtil.i("LoadingActivity", shopId);
			startActivity(intent);
			finish();
		}
	}
}
