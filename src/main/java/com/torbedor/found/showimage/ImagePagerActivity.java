/*
 * A full-screen image viewer: the intent's URL list feeds a ViewPager whose adapter builds one
 * ImageView per page, loads its image through the shared image loader and removes the view when
 * the pager drops the page. The page listener and the first call in onCreate both go through
 * showIndicator, so the "n/total" text always follows the current page.
 */
package com.torbedor.found.showimage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.DownImage;

import java.util.ArrayList;

/**
 * Swipes through the images of "image_urls", starting at "image_index", with an "n/total"
 * indicator.
 */
public class ImagePagerActivity extends Activity {

	private ArrayList<String> urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// image_urls must be present, because getCount and the indicator read its size.
		urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		indicator = (TextView) findViewById(R.id.image_pager_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so each view is its own key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(urls.get(position), image, DownImage.myOptions(R.drawable.weijiazai));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// The indicator is set directly because selecting the page that is already current reports
		// no change, as with index 0; getCurrentItem also returns the pager's clamped index, so
		// index 7 with three images shows "3/3".
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Position 0 of five images reads "1/5".
		indicator.setText((position + 1) + "/" + urls.size());
	}
}
