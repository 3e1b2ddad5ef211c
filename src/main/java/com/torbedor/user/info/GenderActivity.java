/*
 * Lets the user choose a gender from two rows, each with a check image, starting from the
 * "sextext" extra. Tapping a row only changes the local sex value and which image shows. The
 * finish button writes the choice to the shared UserHelper.user as a code, marks the gender as
 * changed, and closes the screen. The back button closes it without touching the user.
 */
package com.torbedor.user.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbedor.shejianmall.R;
import com.torbedor.user.UserHelper;

public class GenderActivity extends Activity implements View.OnClickListener{

	EditText nicheng;
	Context context;
	TextView wancheng;
	LinearLayout fanhui;
	private ImageView img_nan;
	private ImageView img_nv;
	RelativeLayout cheknan,cheknv;
	private String sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_data_sex);
		context=this.getApplicationContext();
		fanhui=(LinearLayout) findViewById(R.id.text_sex_fanhui);
		wancheng=(TextView) findViewById(R.id.text_sex_wancheng);	
		cheknan=(RelativeLayout) findViewById(R.id.check_nan);
		cheknv=(RelativeLayout) findViewById(R.id.check_nv);
		img_nan=(ImageView) findViewById(R.id.img_nan);
		img_nv=(ImageView) findViewById(R.id.img_nv);
		cheknan.setOnClickListener(this);
		cheknv.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		
		//通过intent获得所点击sex对象
		Intent intent=getIntent();
		String sextext=intent.getStringExtra("sextext");	
		// 未重新选择时以当前性别为准
		sex=sextext;
		if(sextext.equals("男")){
			img_nan.setVisibility(View.VISIBLE);
			img_nv.setVisibility(View.INVISIBLE);
		}
		else if(sextext.equals("女")){
			img_nv.setVisibility(View.VISIBLE);
			img_nan.setVisibility(View.INVISIBLE);	
		}
		else{
			img_nan.setVisibility(View.VISIBLE);
			img_nv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_sex_fanhui:
			// Cancelling leaves UserHelper.user unchanged.
			finish();
			Toast.makeText(
			          getApplicationContext(), "您取消了修改",
			          Toast.LENGTH_SHORT).show();
			break;
		case R.id.text_sex_wancheng:
			//存储修改
			UserHelper.user.setGenderChaged(true);
			// "女" maps to "0", as UserInfoActivity shows it. "男" and any other value map to "1".
			String gender = "1";
			if (sex.equals("女"))
				gender = "0";
			else if (sex.equals("男"))
				gender = "1";
			// The code "0" or "1" is what is stored, not the displayed text.
			UserHelper.user.setGender(gender);
			Toast.makeText(
			          getApplicationContext(), "修改已提交",
			          Toast.LENGTH_SHORT).show();
			finish();
			break;
		// Choosing a row takes effect only when the finish button is pressed.
		case R.id.check_nan:
			sex="男";
			img_nan.setVisibility(View.VISIBLE);
			img_nv.setVisibility(View.INVISIBLE);
			break;
		case R.id.check_nv:
			sex="女";
			img_nv.setVisibility(View.VISIBLE);
			img_nan.setVisibility(View.INVISIBLE);
			break;
		}
		
	}

}
