/*
 * Shows the points layout, keeps references to its list and total views, and finishes when the
 * back row is tapped.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.shejianmall.R;

public class JifenActivity extends Activity implements View.OnClickListener {
	Context context;
	LinearLayout fanhui;
	private TextView jifen;
	ListView list_jifen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_jifen);
		// The application context is stored but not used by the code here.
		this.context = getApplicationContext();
		list_jifen = (ListView) findViewById(R.id.list_jifen);

		fanhui = (LinearLayout) findViewById(R.id.wode_jifen_fanhui);
		fanhui.setOnClickListener(this);
		jifen = (TextView) findViewById(R.id.jifen_zong);

	}

	/**
	 * Only the back row has a case; finish closes this screen and returns to the one below it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wode_jifen_fanhui:
			finish();
			break;

		default:
			break;
		}

	}

}
