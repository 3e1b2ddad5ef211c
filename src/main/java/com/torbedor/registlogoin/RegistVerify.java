/*
 * Takes the mobile number and password passed in by the launching intent, checks the SMS code the
 * user types, and on success registers the account and logs straight in. The commit button starts
 * a chain of three requests, each started only from the previous one's onSuccess: code
 * verification, account creation, then an OAuth password-grant login. The tokens are stored and
 * both this activity and RegistAndLogoinActivity.instance are finished. The resend branch asks for
 * a new signup code for the same number, and getUserNumber exposes that number to the countdown
 * button.
 */
package com.torbedor.registlogoin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.login.TimeButton;
import com.torbedor.login.TimeButtonInter;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shejianmall.utils.UserOuth;
import com.torbedor.web.api.PostSmsLoader;
import com.torbedor.web.api.UserLogin;
import com.torbedor.web.api.UserRegist;
import com.torbedor.web.modle.Data;
import com.torbedor.web.modle.OauthToken;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

public class RegistVerify extends Activity implements OnClickListener, TimeButtonInter {
	private Button comit_btn;
	private TextView sendto_tv;
	private EditText regist_edit_code;
	private TimeButton resend_code_btn;
	Context context;
	/**
	 * Filled once from intent extras in onCreate and reused by every request in the verify,
	 * register and login chain.
	 */
	private String mobile;
	/**
	 * Holds the code exactly as typed, read again on each commit tap.
	 */
	private String userYzm;
	private String password;
	private LinearLayout layout_verify_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_verify_message);
		context=getApplicationContext();
		
		Intent intent = getIntent();
		mobile=intent.getStringExtra("mobile");
		sendto_tv = (TextView) findViewById(R.id.sendto_tv);
		sendto_tv.setText("短信验证码已发送至" + mobile +"请注意查收");
		password=intent.getStringExtra("password");
		
		layout_verify_back=(LinearLayout) findViewById(R.id.layout_verify_back);
		layout_verify_back.setOnClickListener(this);
		comit_btn = (Button) findViewById(R.id.regist_button_commit);
		comit_btn.setOnClickListener(this);
		resend_code_btn = (TimeButton) findViewById(R.id.resend_code_btn);
		// The countdown button gets the saved state and this activity as its TimeButtonInter,
		// whose getUserNumber supplies the mobile number.
		resend_code_btn.onCreate(savedInstanceState);
		resend_code_btn.tbi=this;
		regist_edit_code = (EditText) findViewById(R.id.regist_edit_code);

	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-ifs, so every id is tested on each click, though
		// only one can match a given view.
		if(v.getId()==R.id.layout_verify_back){
			finish();
		}
		if (v.getId() == R.id.regist_button_commit) {
			ClickEffect.clickCffect(comit_btn);
			// The code is sent unchecked, so an empty field still makes a request and the server's
			// reply decides.
			userYzm = regist_edit_code.getText().toString();
			RequestParams params = new RequestParams();
			params.put("client_id", CL.CLIENTID);
			params.put("client_secret", CL.CLIENTSECTET);
			params.put("mobile", mobile);
			params.put("code", userYzm);
			params.put("type", "signup");
			String url = CL.BASEURL + CL.VERRIFY;
			// Registration starts only inside this onSuccess, so an account is never created for a
			// code the server rejected.
			PostSmsLoader.postSms(url, params, new CallBackHandler<Data>() {
				@Override
				public void onSuccess(Data t) {
					Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
					RequestParams params = new RequestParams();
					params.put("login", mobile);
					params.put("password", password);
					String url = CL.BASEURL + CL.ACCOUNT;
					// The account is created with the verified mobile as login and the password
					// from the previous screen.
					UserRegist.regist(url, params, new CallBackHandler<User>() {
				
						@Override
						public void onSuccess(User t) {
							Log.i("onSuccess", t.getId()+"");
							Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT)
									.show();
							String url = CL.BASEURL+CL.OAUTH;
							RequestParams params=new RequestParams();
							params.put("grant_type", "password");
							params.put("login", mobile);
							params.put("password", password);
							params.put("client_id", CL.CLIENTID);
							params.put("client_secret", CL.CLIENTSECTET);
							// Logs in with the same mobile and password through the password
							// grant, so the user does not type them again.
							UserLogin.login(url, params, new CallBackHandler<OauthToken>(){
								@Override
								public void onSuccess(OauthToken t) {
									UserOuth userOuth=new UserOuth(context);
									// Tokens are saved before either activity closes; finishing
									// the entry activity and then this one leaves the whole
									// registration flow.
									userOuth.recordUser(t.getAccess_token(),t.getRefresh_token());
									LogUtil.i("login", "token recorded");
									RegistAndLogoinActivity.instance.finish();
									finish();
								}
								
								@Override
								public void onFailure(org.json.JSONObject json) {
									// A login failure shows a fixed message, unlike the verify and
									// register stages, which show text taken from the server's
									// JSON by GetMessage.
									Toast.makeText(context, "手机号或密码有误，请重新输入", Toast.LENGTH_SHORT).show();
								};
							});
						}
						
						@Override
						public void onFailure(org.json.JSONObject json) {
							Toast.makeText(context, GetMessage.getMessage(json), Toast.LENGTH_SHORT).show();
						}
						
					});
					
				}
				
				@Override
				public void onFailure(org.json.JSONObject errorResponse) {
					Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
				};
			});
			

		}
		
		
		// Resend posts to the SMS endpoint with the same client credentials, mobile and signup
		// type as verification, but without a code.
		if (v.getId() == R.id.resend_code_btn) {
			RequestParams params = new RequestParams();
			params.put("client_id", CL.CLIENTID);
			params.put("client_secret", CL.CLIENTSECTET);
			params.put("mobile", mobile);
			params.put("type", "signup");
			String url = CL.BASEURL + CL.SMS;
			PostSmsLoader.postSms(url, params, new CallBackHandler<Data>() {
				@Override
				public void onSuccess(Data t) {
					Toast.makeText(context, "已重新发送一条验证消息，请注意查收", Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void onFailure(org.json.JSONObject errorResponse) {
					Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
				};
			});
			


		}

	}

	/**
	 * Returns the number from the launching intent, which is null if that extra was missing.
	 */
	@Override
	public String getUserNumber() {
		return mobile;
	}

}
