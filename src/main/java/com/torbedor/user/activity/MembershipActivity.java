/*
 * Lets the user redeem a card by entering its number and password, then posts both with the stored
 * access token. onCreate binds the two inputs, the submit button and a back layout, and registers
 * the activity as the click listener for both. onClick dispatches on view id. A request is sent
 * only when both trimmed fields are non-empty; otherwise a toast asks for them. On success the
 * callback clears the fields and opens RechargeSuccessActivity. On failure it shows a toast and a
 * dialog with a custom layout, whose retry button only dismisses it.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.web.api.PostGiftCardOderLoader;
import com.torbedor.web.modle.Order;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class MembershipActivity extends Activity implements View.OnClickListener {

	private EditText edit_num;
	private EditText edit_pwd;
	private LinearLayout membershipf;
	private Button btn_commit;
	/**
	 * Application context, used for toasts, the token lookup and the request; the dialog and the
	 * success intent use MembershipActivity.this instead, since a dialog needs an activity window.
	 */
	private Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_membership);
		context = getApplicationContext();
		edit_num = (EditText) findViewById(R.id.edit_num);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		membershipf = (LinearLayout) findViewById(R.id.layout_membershipf);
		membershipf.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_membershipf:
			finish();
			break;
		case R.id.btn_commit:
			ClickEffect.clickCffect(btn_commit);
			String access_token =GetToken.getToken(context);
			String number = edit_num.getText().toString().trim();
			String password = edit_pwd.getText().toString().trim();
			// The trimmed strings are never null, so the length checks do the rejecting: input of
			// only spaces trims to an empty string and takes the else branch.
			if (number != null && number.length() > 0 && password != null
					&& password.length() > 0) {
				String url = CL.BASEURL + CL.GIFTCARD;
				RequestParams params = new RequestParams();
				params.put("sequence", number);
				params.put("password", password);
				params.put("access_token", access_token);
				PostGiftCardOderLoader.postCard(url, params, context,
						new CallBackHandler<Order>() {

							@Override
							public void onSuccess(Order t) {
								// Clearing both fields means returning from the success screen
								// shows an empty form instead of the card just redeemed.
								edit_num.setText("");
								edit_pwd.setText("");
								Intent intent = new Intent(
										MembershipActivity.this,
										RechargeSuccessActivity.class);
								startActivity(intent);
							}

							@Override
							public void onFailure(JSONObject errorResponse) {
								Toast.makeText(context, "该卡已过期或已被使用", Toast.LENGTH_SHORT).show();
								// The failure layout is put into the dialog's window only after
								// show(), and the retry button is then looked up inside that
								// window rather than in the activity layout.
								final Dialog dialog = new AlertDialog.Builder(MembershipActivity.this).create();
								dialog.show();
								Window window = dialog.getWindow();
								window.setContentView(R.layout.recharge_failue);
								Button btnCancel = (Button) window.findViewById(R.id.retry_btn);
								btnCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
							}
						});
			} else {
				Toast.makeText(context, "请填充卡号和密码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}
}
