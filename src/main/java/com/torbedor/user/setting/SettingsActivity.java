/*
 * Handles three taps: back closes the screen, the password row opens ResetPassword, and logout
 * wipes the local session before sending the user to MainActivity. Logout runs in a fixed order:
 * the stored token is cleared, then the cached user is reset in memory and on disk, and only then
 * is MainActivity started and this screen finished.
 */
package com.torbedor.user.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torbedor.login.ResetPassword;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.SerializableIOUtil;
import com.torbedor.user.UserHelper;

import java.io.File;

/**
 * Settings of a logged-in user: change the password (ResetPassword's logged-in path) and log out.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		findViewById(R.id.settings_back).setOnClickListener(this);
		findViewById(R.id.settings_password_layout).setOnClickListener(this);
		findViewById(R.id.settings_logout_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			finish();
			break;
		case R.id.settings_password_layout:
			Intent i = new Intent(this, ResetPassword.class);
			// "no" makes ResetPassword change the password with the stored access token.
			i.putExtra("reset_token", "no");
			// The password screen opens on top, and this screen stays in the stack to return to.
			startActivity(i);
			break;
		case R.id.settings_logout_btn:
			// commit() writes synchronously, so the token is gone before MainActivity is started
			// below.
			getSharedPreferences("token_info", Context.MODE_PRIVATE).edit().clear().commit();
			// A fresh empty User replaces the cached one, and the cached user file is removed.
			new UserHelper(getApplicationContext());
			new File(SerializableIOUtil.dir, "userInfo.text").delete();
			Toast.makeText(getApplicationContext(), "已退出登录", Toast.LENGTH_SHORT).show();
			// Tab 1 is the shop tab; CLEAR_TOP drops the screens above MainActivity and builds it
			// again with that tab.
			MainActivity.bootFra = 1;
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
