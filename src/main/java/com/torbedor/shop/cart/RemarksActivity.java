/*
 * Lets the user type an order remark and hands it back to the calling activity. onCreate binds the
 * text field and two clickable views to this activity as their listener, and onClick either
 * finishes with no result or returns the trimmed text under the "content" extra with RESULT_OK.
 */
package com.torbedor.shop.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbedor.shejianmall.R;

public class RemarksActivity extends Activity implements View.OnClickListener {
	
	Context context;
	LinearLayout fanhui;
	private EditText remark_edit;
	private Button remarks_submit_btn;
	private LinearLayout remarks_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_remarks);
		context=getApplicationContext();
		remark_edit=(EditText) findViewById(R.id.remark_edit);
		remarks_submit_btn=(Button) findViewById(R.id.remarks_submit_btn);
		remarks_submit_btn.setOnClickListener(this);
		remarks_back=(LinearLayout) findViewById(R.id.remarks_back);
		remarks_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remarks_back:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
			break;
		case R.id.remarks_submit_btn:
			// Trimming means input made only of spaces comes back as an empty string, still with
			// RESULT_OK.
			String content=remark_edit.getText().toString().trim();
			Intent intent =new Intent();
			intent.putExtra("content", content);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
