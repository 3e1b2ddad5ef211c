/*
 * Shows the number passed in the "phonetext" extra in an editable field, and closes on either the
 * back layout or the finish label. On finish it reads the trimmed text, shows two toasts and
 * prints it to standard output. It then finishes without setting a result or sending the number
 * anywhere.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbedor.shejianmall.R;

public class PhoneActivity extends Activity implements View.OnClickListener {
	
	LinearLayout fanhui;
	TextView wancheng;
	EditText edit_haoma;
	private String haoma;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		fanhui = (LinearLayout)findViewById(R.id.text_phone_fanhui);
		wancheng = (TextView)findViewById(R.id.text_phone_wancheng);
		edit_haoma = (EditText)findViewById(R.id.edit_haoma);
		
		fanhui.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and setText(null) leaves the field
		// empty.
		haoma = intent.getStringExtra("phonetext");
		edit_haoma.setText(haoma);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_phone_fanhui:
			finish();
			break;
			
		case R.id.text_phone_wancheng:
			haoma = edit_haoma.getText().toString().trim();
			Toast.makeText(getApplicationContext(), "上传成功"+haoma, Toast.LENGTH_SHORT).show();
			
			System.out.println(haoma);
			Toast.makeText(getApplicationContext(), "修改昵称成功", Toast.LENGTH_SHORT).show();
			finish();
			
			break;
		}
	}

}
