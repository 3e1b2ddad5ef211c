/*
 * Builds the map centre from the static location fix, shows the bare map at once and starts the
 * nearby search. When the answer arrives, its shop list redraws the map with name markers and
 * fills the list through a CommonAdapter. The shops field set at that point is what item clicks
 * read, and no adapter exists before then, so clicks can only follow a loaded answer.
 */
package com.torbedor.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.baidulocation.LocationProvider;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.web.api.PoiLoader;
import com.torbedor.web.modle.Content;
import com.torbedor.web.response.NearlyShopRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * The home screen's map: a Baidu static map centred on the user's location with a marker per nearby
 * shop of the geosearch, and those shops listed below it (a tap opens the shop).
 */
public class CloudSearchActivity extends Activity {

	Context context;
	private ImageView map;
	private ListView list;
	private List<Content> shops;
	/**
	 * "longitude,latitude", shared by the map URL and the search's location parameter.
	 */
	private String center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_search);
		context = getApplicationContext();
		map = (ImageView) findViewById(R.id.cloud_search_map);
		list = (ListView) findViewById(R.id.cloud_search_list);
		findViewById(R.id.cloud_search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CloudSearchActivity.this, ShopMainActivity.class);
				intent.putExtra("shopId", shops.get(position).getShop_id());
				startActivity(intent);
			}
		});
		// The order is longitude then latitude, as in the geosearch.
		center = LocationProvider.locationInfo.getLongitude() + "," + LocationProvider.locationInfo.getLatitude();
		// Shows the map without markers while the search runs.
		showMap("");
		getShops();
	}

	/**
	 * markers: "|"-separated marker places of the static map; empty shows the bare map.
	 */
	private void showMap(String markers) {
		// The static map allows at most 1024 pixels a side.
		int width = Math.min(getResources().getDisplayMetrics().widthPixels, 1024);
		// Height is three quarters of width: a 1080 px screen gives 1024 by 768, and a 720 px
		// screen gives 720 by 540.
		String url = CL.BAIDU + "staticimage/v2?ak=" + CL.AK + "&center=" + center + "&width=" + width
				+ "&height=" + (width * 3 / 4) + "&zoom=14";
		if (markers.length() > 0) {
			url = url + "&markers=" + markers;
		}
		// The placeholder shows until the image arrives; a second call replaces the map in the
		// same view.
		ImageLoader.getInstance().displayImage(url, map, DownImage.myOptions(R.drawable.weijiazai));
	}

	private void getShops() {
		PoiLoader loader = new PoiLoader();
		RequestParams params = new RequestParams();
		params.put("ak", CL.AK);
		params.put("geotable_id", "120408");
		params.put("location", center);
		// Searches within 20000 m of the centre, sorted by distance, and takes the first page of
		// at most 10 shops.
		params.put("radius", "20000");
		params.put("sortby", "distance:1");
		params.put("page_index", 0);
		params.put("page_size", 10);
		loader.getPois(CL.BAIDU + "geosearch/v3/nearby", params, new CallBackHandler<NearlyShopRespondse>() {

			@Override
			public void onSuccess(NearlyShopRespondse t) {
				// An answer without contents leaves the bare map and an empty list.
				if (t.getContents() == null) {
					return;
				}
				shops = t.getContents();
				// The geosearch answer carries no coordinates the app reads, so each shop is marked
				// by its name, which the static map also takes as a marker place.
				StringBuilder markers = new StringBuilder();
				for (int i = 0; i < shops.size(); i++) {
					if (i > 0) {
						markers.append("|");
					}
					try {
						// Names are UTF-8 percent-encoded so spaces and Chinese characters survive
						// in the URL; a name that cannot be encoded is skipped, but its separator
						// stays.
						markers.append(URLEncoder.encode(shops.get(i).getName(), "UTF-8"));
					} catch (Exception e) {
					}
				}
				showMap(markers.toString());
				// The adapter holds the same list that item clicks read, so row positions and
				// click positions match.
				list.setAdapter(new CommonAdapter<Content>(context, shops, R.layout.activity_cloud_search_item) {
					@Override
					public void convert(ViewHolder helper, Content item) {
						helper.setText(R.id.cloud_search_item_name, item.getName());
						// The distance is shown as the answer gives it, followed by "m".
						helper.setText(R.id.cloud_search_item_distance, item.getDistance() + "m");
					}
				});
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				// A failure only shows a toast, and the bare map stays.
				Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
