/*
 * Shows the order number, amount and optional coupon name taken from the intent. The coupon row
 * opens UseCounponActivity for a result, and its answer replaces both the amount shown and the
 * price that the pay button sends. The pay button passes number and price to PaymentClient.pay,
 * whose boolean decides between going to the order detail and showing a toast.
 */
package com.torbedor.shop.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.payment.PaymentClient;
import com.torbedor.order.OrderDetailActivity;
import com.torbedor.shejianmall.R;

/**
 * Online payment of an order: shows the amount and the coupon (changed through UseCounponActivity)
 * and pays through the payment client. Only a paid answer leaves for the order detail.
 */
public class ChoicePaymentActivity extends Activity implements View.OnClickListener {

	/**
	 * The order number, passed on to the coupon screen, the payment and the detail screen.
	 */
	private String number;
	/**
	 * The amount that pay sends; it starts from the intent and is replaced by each coupon result.
	 */
	private String price;
	private TextView price_tv, coupon_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_payment);
		Intent intent = getIntent();
		number = intent.getStringExtra("number");
		// Callers send the amount as a number; it is kept as text for display and payment.
		price = String.valueOf(intent.getExtras().get("price"));
		price_tv = (TextView) findViewById(R.id.choice_payment_price);
		coupon_tv = (TextView) findViewById(R.id.choice_payment_coupon_tv);
		((TextView) findViewById(R.id.choice_payment_number)).setText("订单号：	" + number);
		showPrice(price, intent.getStringExtra("coupon"));
		findViewById(R.id.choice_payment_back).setOnClickListener(this);
		findViewById(R.id.choice_payment_coupon_layout).setOnClickListener(this);
		findViewById(R.id.choice_payment_pay_btn).setOnClickListener(this);
	}

	private void showPrice(String price, String coupon) {
		price_tv.setText("￥" + price);
		// A missing coupon (none used, or just removed) shows the plain hint.
		coupon_tv.setText(coupon == null ? "未使用优惠券" : coupon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_payment_back:
			finish();
			break;
		case R.id.choice_payment_coupon_layout:
			Intent i = new Intent(this, UseCounponActivity.class);
			i.putExtra("number", number);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(i, 1);
			break;
		case R.id.choice_payment_pay_btn:
			if (PaymentClient.pay(number, price)) {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("number", number);
				startActivity(intent);
				// finish drops this screen, so going back from the detail does not offer payment
				// again.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "支付失败，订单未支付", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UseCounponActivity returns the new remaining total, and the coupon name only when one was
		// applied.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// The new amount is stored as well as shown, so the next pay sends the total after the
			// coupon.
			price = String.valueOf(data.getExtras().get("price"));
			showPrice(price, data.getStringExtra("coupon"));
		}
	}
}
