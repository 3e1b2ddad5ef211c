/*
 * Final recovery step, which sets a new password in one of two ways chosen by the reset_token
 * extra. The literal no means a logged-in change: the stored access token and user[password] go to
 * the account endpoint through UserUpdateLoader. Any other value is treated as a reset token from
 * MessageVerify and is sent with password to the reset endpoint through ChangePasswordLoader. An
 * empty field is refused with a toast, and either success closes the screen.
 */
package com.torbedor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.web.api.ChangePasswordLoader;
import com.torbedor.web.api.UserUpdateLoader;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class ResetPassword extends Activity {

	Context context;
	// 用户输入的文本框
	EditText editpsw;
	// 密码
	private String userpsw;
	// 再次输入的密码
	private String pswAgain;
	// 重置密码令牌
	private String reset_token;
	Button bt_tijiao;
	//返回按钮
	private LinearLayout chongzhif;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logoin_reset_psw);
		context = this.getApplicationContext();
			editpsw = (EditText) findViewById(R.id.chongzhi_edit_userpsw);
			bt_tijiao = (Button) findViewById(R.id.chonghzi_button_tijiao);
			Intent intent=getIntent();
			// Read once here and compared against the literal no on each submit.
			reset_token=intent.getStringExtra("reset_token");
		
		chongzhif = (LinearLayout) findViewById(R.id.layout_chongzhif);
		chongzhif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Acts only when the view passed in is the submit button; any other view does nothing.
	 */
	public void myclick(View v){
		boolean net=true;
		if(!net)
		{
			Toast.makeText(context, "亲，您没开网哦", Toast.LENGTH_SHORT).show();
		}
		else
		{
		/*
		 * 当点击提交时
		 * 判断用户密码
		 */
		if (v.getId() == R.id.chonghzi_button_tijiao) {
			ClickEffect.clickCffect(bt_tijiao);
			if(TextUtils.isEmpty(editpsw.getText()))
			{
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				//获取输入的用户密码
				userpsw=editpsw.getText().toString();
			if(reset_token.equals("no")){//不用验证的修改密码
				String url=CL.BASEURL+CL.ACCOUNT;
				RequestParams params=new RequestParams();
				// This path identifies the user by the saved access token instead of a reset
				// token.
				params.put("access_token",GetToken.getToken(context));
				// Nested user[password] form key, unlike the flat password key used by the reset
				// path.
				params.put("user[password]",userpsw); 
				Log.i("ZiliaoActivity", "update password");
				UserUpdateLoader.update(url, params, context, new CallBackHandler<User>() {
					
					@Override
					public void onSuccess(User t) {
						Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFailure(JSONObject json) {
						Toast.makeText(context, GetMessage.getMessage(json), Toast.LENGTH_SHORT).show();
						
					}
				});
			}else{
				//修改密码
				String url=CL.BASEURL+CL.RESETPASSWORD;
				RequestParams params=new RequestParams();
				params.put("reset_password_token",reset_token);
				params.put("password", userpsw);
				ChangePasswordLoader.putPassword(url, params, new CallBackHandler<User>() {
					
					@Override
					public void onSuccess(User t) {
						// The message asks the user to log in, since this path stores no login
						// tokens.
						Toast.makeText(context, "您的密码已重置，请登陆", Toast.LENGTH_SHORT).show();
						finish();
					}
					
					@Override
					public void onFailure(JSONObject errorResponse) {
						Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		}
	}
}
	
}
}
