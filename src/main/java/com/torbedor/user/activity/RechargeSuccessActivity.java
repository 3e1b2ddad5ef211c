package com.torbedor.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torbedor.shejianmall.R;

/**
 * Confirmation screen shown after a successful gift card recharge.
 */
public class RechargeSuccessActivity extends Activity implements View.OnClickListener {

	private LinearLayout membershipf;
	private Button btn_commit;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_recharge);
		btn_commit = (Button) findViewById(R.id.btn_confirm);
		membershipf = (LinearLayout) findViewById(R.id.layout_rechargef);
		membershipf.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the back area and the confirm button just close the screen.
		switch (v.getId()) {
		case R.id.layout_rechargef:
			finish();
			break;
		case R.id.btn_confirm:
			finish();

		default:
			break;
		}

	}
}
