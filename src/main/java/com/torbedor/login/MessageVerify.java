/*
 * Second step of recovery: shows which number the code went to, then lets the user submit the code
 * or ask for another. The number arrives as the mobile extra from ForgetPassword and is reused by
 * every request. A verified code returns a reset-password token, which is passed to ResetPassword
 * as reset_token, and then this screen closes. A resend only shows a toast and stays here.
 */
package com.torbedor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.web.api.PostSmsLoader;
import com.torbedor.web.modle.Data;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class MessageVerify extends Activity implements View.OnClickListener,TimeButtonInter{
	Context context;
	private EditText chongzhi_edit_userpsw;
	private Button comit_btn;
	private String mobile;
	private String userYzm;
	private TextView sendto_tv;
	private LinearLayout layout_verify_back;
	private TimeButton resend_code_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loging_verify_message);
		context=this.getApplicationContext();
		Intent intent=getIntent();
		// Set once from the intent and used unchanged by the message text, both requests and
		// getUserNumber.
		mobile=intent.getStringExtra("mobile");
		sendto_tv = (TextView) findViewById(R.id.sendto_tv);
		String text="短信验证码已发送至"+mobile+"请注意查收";
		sendto_tv.setText(text);
		layout_verify_back = (LinearLayout) findViewById(R.id.layout_verify_back);
		layout_verify_back.setOnClickListener(this);
		
		comit_btn = (Button) findViewById(R.id.chonghzi_button_tijiao);
		comit_btn.setOnClickListener(this);
		/* 重新发送验证按钮 */
		resend_code_btn = (TimeButton) findViewById(R.id.resend_code_btn);
		// As in ForgetPassword, the TimeButton gets the saved state and then this activity as its
		// number source.
		resend_code_btn.onCreate(savedInstanceState);
		resend_code_btn.tbi=this;
		chongzhi_edit_userpsw = (EditText) findViewById(R.id.chongzhi_edit_userpsw);
		
		
	}


	@Override
	public void onClick(View v) {
		// The three id checks are separate ifs, and a view matches at most one of them.
		if (v.getId() == R.id.layout_verify_back) {
			finish();
		}
		/* 提交验证码 */
		if (v.getId() == R.id.chonghzi_button_tijiao) {
			ClickEffect.clickCffect(comit_btn);
			//获取输入的验证码
			userYzm = chongzhi_edit_userpsw.getText().toString();
			RequestParams params = new RequestParams();
			params.put("client_id",CL.CLIENTID);
			params.put("client_secret",CL.CLIENTSECTET);
			params.put("mobile", mobile);
			params.put("code", userYzm);
			params.put("type", "forgot");
			String url=CL.BASEURL+CL.VERRIFY;
			PostSmsLoader.postSms(url, params, new CallBackHandler<Data>() {
				
				@Override
				public void onSuccess(Data t) {
					Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(MessageVerify.this,ResetPassword.class);
					// ResetPassword sends this token with the new password. Any value other than
					// the literal no selects its reset path.
					String reset_token=t.getReset_password_token();
					intent.putExtra("reset_token", reset_token);
					startActivity(intent);
					finish();
				}
				
				@Override
				public void onFailure(JSONObject errorResponse) {
					Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
					
				}
			});
		}
		/*重新发送验证码*/
		if(v.getId()==R.id.resend_code_btn){
			// Repeats ForgetPassword's SMS request with the stored number. Success only shows a
			// toast and keeps this screen open.
			RequestParams params = new RequestParams();
			params.put("client_id",CL.CLIENTID);
			params.put("client_secret", CL.CLIENTSECTET);
			params.put("mobile", mobile);
			params.put("type", "forgot");
			String url=CL.BASEURL+CL.SMS;
			PostSmsLoader.postSms(url, params, new CallBackHandler<Data>() {
				
				@Override
				public void onSuccess(Data t) {
					Toast.makeText(context, "已重新发送一条验证消息，请注意查收", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailure(JSONObject errorResponse) {
					Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
					
				}
			});
		}
	}


	@Override
	public String getUserNumber() {
		// Returns the number received in the intent, since this screen has no number field.
		return mobile;
	}

	
	
}
