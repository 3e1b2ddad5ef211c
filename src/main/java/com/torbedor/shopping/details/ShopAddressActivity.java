package com.torbedor.shopping.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.web.util.CL;

/**
 * Where a shop is: a Baidu static map centred on the shop with a marker on it, and the shop's name
 * as the title.
 */
public class ShopAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_address);
		Intent intent = getIntent();
		// ShopDetailFragment sends the longitude under "longlatiude".
		double longitude = intent.getDoubleExtra("longlatiude", 0);
		double latitude = intent.getDoubleExtra("latitude", 0);
		String name = intent.getStringExtra("name");
		((TextView) findViewById(R.id.shop_address_title)).setText(name);
		findViewById(R.id.shop_address_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The static map allows at most 1024 pixels a side.
		int width = Math.min(getResources().getDisplayMetrics().widthPixels, 1024);
		String center = longitude + "," + latitude;
		String url = CL.BAIDU + "staticimage/v2?ak=" + CL.AK + "&center=" + center + "&width=" + width
				+ "&height=" + (width * 3 / 4) + "&zoom=17&markers=" + center;
		ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.shop_address_map),
				DownImage.myOptions(R.drawable.weijiazai));
	}
}
