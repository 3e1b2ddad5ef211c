/*
 * First step of password recovery: the user types a phone number and taps the code button to
 * request an SMS code. A tap acts only when the network is up, the field is not empty and
 * MatcherUtil accepts the number. Then a forgot-type SMS request is posted. On success the number
 * is handed to MessageVerify and this screen closes. Failures show the server's message through
 * GetMessage.
 */
package com.torbedor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.HasNetwork;
import com.torbedor.shejianmall.utils.MatcherUtil;
import com.torbedor.web.api.PostSmsLoader;
import com.torbedor.web.modle.Data;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

/**
 * 忘记密码界面
 *
 */
public class ForgetPassword extends Activity implements View.OnClickListener,TimeButtonInter {
	Context context;
	// 用户输入的文本框
	EditText editnum; 
	// 用户输入的验证码
	EditText zhauohui_yzm;
	// 下一步按钮
	Button button_next;
	// 获取验证码按钮
	private TimeButton button_hq;
	// 输入的用户名
	String usernum;
	// 转换后的验证码
	String userYzm;
	//返回布局
	private LinearLayout wangjif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.loging_forget_password);
		
		// The application context, not the activity, is used for every Toast here, including those
		// shown from request callbacks.
		context = this.getApplicationContext();
			// 获取输入的手机号
			editnum = (EditText) findViewById(R.id.zhaohui_edit_usernum);
	
			button_hq = (TimeButton) findViewById(R.id.get_code_btn);
			// The TimeButton's lifecycle is forwarded to it: the saved state here, and onDestroy
			// in this activity's onDestroy.
			button_hq.onCreate(savedInstanceState);
			/* 点击忘记密码发送验证码 */
			button_hq.setOnClickListener(this);
			// Gives the button this activity as its TimeButtonInter, so it can read the typed
			// number through getUserNumber.
			button_hq.tbi=this;
			// 获取输入的验证码
			zhauohui_yzm = (EditText) findViewById(R.id.zhaohui_edit_yzm);
			
			wangjif = (LinearLayout) findViewById(R.id.forget_password_layout);
			wangjif.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		button_hq.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		// Without a network only a toast is shown, and the click is otherwise ignored.
		boolean net = HasNetwork.isNetworkAvailable(this);
		if(!net)
		{
			Toast.makeText(context, "亲，你没开网哦", Toast.LENGTH_SHORT).show();
		}
		else
		{
		if (v.getId() == R.id.get_code_btn) {
			ClickEffect.clickCffect(button_hq);
			//判断手机号是否为空
			if(TextUtils.isEmpty(editnum.getText())){
				Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else{
				usernum = editnum.getText().toString();
				//判断手机号格式是否正确
				if (MatcherUtil.isMobileNO(usernum))
				{
					RequestParams params = new RequestParams();
					params.put("client_id",CL.CLIENTID);
					params.put("client_secret", CL.CLIENTSECTET);
					params.put("mobile", usernum);
					params.put("type", "forgot");
					String url=CL.BASEURL+CL.SMS;
					PostSmsLoader.postSms(url, params, new CallBackHandler<Data>() {
						
						@Override
						public void onSuccess(Data t) {
							Toast.makeText(context, "已发送一条验证消息，请注意查收", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(ForgetPassword.this,MessageVerify.class);
							intent.putExtra("mobile", usernum);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so pressing back
							// in MessageVerify does not return here.
							finish();
						}

						@Override
						public void onFailure(JSONObject errorResponse) {
							Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
						}
					});
				}
				else
				{
				Toast.makeText(context, "手机号错误", Toast.LENGTH_SHORT).show();
				}
			}

		}

	  }

	}


	@Override
	public String getUserNumber() {
		// Returns the raw field text, without the empty and format checks that onClick applies.
		return editnum.getText().toString();
	}



}
