/*
 * Confirmation screen opened after a card is redeemed; both the back layout and the confirm button
 * close it and return to the previous screen.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torbedor.shejianmall.R;

public class RechargeSuccessActivity extends Activity implements View.OnClickListener {

	private LinearLayout layout_rechargef;
	private Button btn_confirm;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_recharge);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		layout_rechargef = (LinearLayout) findViewById(R.id.layout_rechargef);
		layout_rechargef.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_rechargef:
			finish();
			break;
		case R.id.btn_confirm:
			// There is no break here, so control falls into the default case, which only breaks;
			// the effect is the same as the back layout.
			finish();

		default:
			break;
		}

	}
}
