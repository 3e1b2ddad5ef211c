/*
 * Main screen host: onCreate records the screen metrics in static fields, adds BottomFragment with
 * the bootFra value as its argument, then checks for new coupons and app updates. checkCoupon asks
 * the server for the account's coupon total and compares it with the count in a user object cached
 * on disk. When the server has more, it shows a coupon dialog that links to EnvelopeActivity. The
 * back key needs two presses within waitTime to exit, and JPush is notified on each resume and
 * pause.
 */
package com.torbedor.shejianmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.torbedor.bottom.BottomFragment;
import com.torbedor.shejianmall.utils.CheckAndUpdate;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.SerializableIOUtil;
import com.torbedor.user.UserHelper;
import com.torbedor.user.activity.EnvelopeActivity;
import com.torbedor.web.api.CouponLoader;
import com.torbedor.web.modle.User;
import com.torbedor.web.response.CouponsRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.io.File;

public class MainActivity extends FragmentActivity {
	private Context context;
	private FragmentManager fm;
	private FragmentTransaction ts;
	long touchTime = 0;
	long waitTime = 2000;
	/**
	 * Screen width in pixels and density dpi are set in onCreate and read from anywhere as
	 * statics; they stay 0 until this activity has been created.
	 */
	public static float SCREENWIDTH = 0;
	public static float  DENSITYDPI=0;
	/**
	 * Passed to BottomFragment under the "fragment" key; being public and static, it can be
	 * changed before this activity is created.
	 */
	public static int bootFra = 1;
	private static final String TAG = "JPush";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_main);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREENWIDTH = dm.widthPixels;
		DENSITYDPI = dm.densityDpi;
		context = getApplicationContext();
		fm = getSupportFragmentManager();
		ts = fm.beginTransaction();
		Fragment f = new BottomFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fragment", bootFra);
		f.setArguments(bundle);
		ts.add(R.id.bottom, f);
		ts.commit();
		checkCoupon();
		//自动更新
		CheckAndUpdate.checkUpdate(this);

			
	}
	private void checkCoupon() {
		RequestParams params = new RequestParams();
		// One item per page is enough, because only the response's total count is used.
		params.put("page", 1);
		params.put("per_page",1);
		params.put("access_token", GetToken.getToken(context));
		String url = CL.BASEURL + CL.ACCOUNTCOUPONS;
		CouponLoader.getcoupon(url, params,
				new CallBackHandler<CouponsRespondse>() {

					@Override
					public void onFailure(org.json.JSONObject errorResponse) {
					}

					@Override
					public void onSuccess(CouponsRespondse t) {
						try {
							// Reloads the cached user from its serialized file if the file exists;
							// any failure is swallowed and leaves UserHelper.user as it was.
							File f = new File(SerializableIOUtil.dir, "userInfo.text");
							if (f.exists()) {
								UserHelper.user = (User) SerializableIOUtil.readObjectFromFile("userInfo.text");
							}
						} catch (Exception e) {
						}

						// For example, a cached count of 3 against a server total of 5 shows the
						// dialog; with no cached user, nothing is shown.
						if (UserHelper.user != null
								&& UserHelper.user.getUser_coupons_count() < t
										.getTotal_count()) {
							// Not cancelable, so the back key and outside taps don't dismiss it;
							// the close image is the only way to cancel it.
							final AlertDialog dlg = new AlertDialog.Builder(
									MainActivity.this).setCancelable(false)
									.create();
							dlg.show();
							Window window = dlg.getWindow();
							window.setContentView(R.layout.coupon_dialog);
							ImageView cancelBtn=(ImageView) window.findViewById(R.id.colose_img);
							cancelBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlg.cancel();
								}
							});

							TextView coupon_go_tv = (TextView) window
									.findViewById(R.id.coupon_go_tv);
							coupon_go_tv
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											
											Intent intent = new Intent(
													MainActivity.this,
													EnvelopeActivity.class);
											startActivity(intent);
										}
									});
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first press always shows the toast. A press at 10000
			// ms sets touchTime to 10000, a second press at 11500 (gap 1500 < 2000) exits, and one
			// at 12500 (gap 2500) shows the toast again.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(context, "再按一次退出", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				// System.exit follows finish, so the process ends as well as this activity.
				finish();
                System.exit(0);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to JPush in matching pairs with the same application
		// context.
		JPushInterface.onResume(context);
		Log.d(TAG, "[ExampleApplication] onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(context);
	}

}
