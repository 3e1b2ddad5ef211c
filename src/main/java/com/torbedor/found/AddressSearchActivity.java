/*
 * Lets the user pick an address and hands it back to the calling screen as a result intent with
 * "address", "longitude" and "latitude" extras. On create it binds the views, lists saved
 * addresses from HistoryDataHelper and wires the listeners. Each text change sends a place search,
 * and its answer fills suggest and res together, so the same position in both means the same
 * place. Picking a suggestion, a history row or the current-location row sets the result and
 * finishes the screen; suggestion and location picks are also saved through helper.
 */
package com.torbedor.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidulocation.LocationProvider;
import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.web.api.PlaceLoader;
import com.torbedor.web.modle.Geo;
import com.torbedor.web.modle.Place;
import com.torbedor.web.modle.Result;
import com.torbedor.web.util.CallBackHandler;
import com.torbedor.web.util.CL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressSearchActivity extends Activity implements View.OnClickListener{
	private ListView search_list;
	private RelativeLayout location_layout;
	private LinearLayout hasHistory_layout;
	private TextView clear_history;
	private TextView maybe_location;
	/**
	 * Created in getHistory, so onCreate must call getHistory before setClickEvent, whose
	 * listeners read helper and helper.geos.
	 */
	HistoryDataHelper helper;
	/**
	 * Parallel to res: entry i is the name of res.get(i), and both are replaced in the same search
	 * callback.
	 */
	public List<String> suggest;
	private ClearEditText autoTextView;
	Context context;
	List<Result> res;
	public ArrayAdapter<String> adapter;
	private TextView current_place;
	private List<String> list;
	String[] arrs;
	private LinearLayout location_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torbedor_search_place);
		context = getApplicationContext();
		// initView must run before getHistory, which sets an adapter on search_list.
		initView();
		getHistory();
		setClickEvent();
		
	}

	private void initView() {
		current_place = (TextView)findViewById(R.id.current_place);
		autoTextView =  (ClearEditText)findViewById(R.id.search_edit);
		autoTextView.setDropDownHorizontalOffset(-200);
		autoTextView.setDropDownVerticalOffset(30);//设置偏移位置
		
		location_back = (LinearLayout)findViewById(R.id.location_back);
		location_layout = (RelativeLayout)findViewById(R.id.search_getlacation);
		search_list = (ListView)findViewById(R.id.search_list);
		clear_history = (TextView)findViewById(R.id.clear_history);
		hasHistory_layout = (LinearLayout)findViewById(R.id.hasHistory_layout);
		maybe_location = (TextView)findViewById(R.id.maybe_location);
		// The first POI name is shown only when the provider already holds a POI list.
		if(LocationProvider.locationInfo.getPoiList()!=null){
			maybe_location.setText(LocationProvider.locationInfo.getPoiList().get(0).getName());
		}
		
	}

	private void setClickEvent() {
		//联想地址点击事件
		autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both coordinates stay 0 when the chosen result has no location or a value fails
				// to parse, because the exception is swallowed; the name is still returned.
				double longitude=0;
				double latitude=0;
				try {
					longitude = Double.parseDouble(res.get(position).getLocation().get("lng"));
					latitude = Double.parseDouble(res.get(position).getLocation().get("lat"));
				} catch (Exception e) {
				}
				
				Geo geo = new Geo();
				// The drop-down position indexes suggest, which lines up with res because both
				// lists come from one search answer.
				geo.setAddress(suggest.get(position));
				LogUtil.i("setAddress", "longitude"+ longitude + ";latitude"+ latitude);
				geo.setLatitude(latitude);
				geo.setLongitude(longitude);
				// A picked suggestion is stored in history before the result is set, so it shows
				// as a history row next time.
				helper.saveGeo(geo );
				Intent intent = new Intent();
				intent.putExtra("address",suggest.get(position));
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				setResult(RESULT_OK, intent);
				finish();
			}
        });
		//文本变化事件监听
		autoTextView.addTextChangedListener(new SearchTextChangedListener());
		//查找记录项目点击事件
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// search_list rows were built from helper.geos in order, so the clicked position
				// picks the matching record and its coordinates.
				intent.putExtra("address",helper.geos.get(position).getAddress());
				intent.putExtra("longitude", helper.geos.get(position).getLongitude() );
				intent.putExtra("latitude", helper.geos.get(position).getLatitude());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		location_layout.setOnClickListener(this);
		clear_history.setOnClickListener(this);
		location_back.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.location_back:
			finish();
			break;
		case R.id.search_getlacation:
			getLocation();
			break;
		case R.id.clear_history:
			clearHistory();
			break;
		}
		
	}
	/**
	 * 清除历史记录
	 */
	private void clearHistory() {
		// The stored records are removed through helper before the history block is hidden.
		list = new ArrayList<String>();
		helper.deleteHistory();
		hasHistory_layout.setVisibility(View.GONE);
		helper.getHistory();
		Toast.makeText(context, "记录已清除", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取历史记录
	 */
	private void getHistory(){
		list = new ArrayList<String>();
		// The adapter is set only when there is at least one record, so with no history
		// search_list keeps no adapter.
		helper = new HistoryDataHelper();
		if(helper.geos!=null&&helper.geos.size()>0){
			for (int i = 0; i < helper.geos.size(); i++) {
				list.add(helper.geos.get(i).getAddress());
			}
				search_list.setAdapter(new ArrayAdapter<String>(AddressSearchActivity.this,R.layout.search_history_item,list));
		}
	}
	/**
	 * 创建内部类（SearchTextChangedListener匹配监听事件）
	 */
	public class SearchTextChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every change sends a search, even one that empties the field; non-empty text hides
			// the history and location rows, and empty text shows them again.
			String newText =s.toString();
			getInfo(newText);
			if(s.length()>0){
				hasHistory_layout.setVisibility(View.GONE);
				location_layout.setVisibility(View.GONE);
			}else{
				hasHistory_layout.setVisibility(View.VISIBLE);
				location_layout.setVisibility(View.VISIBLE);
			}	
		}
	}
	
	/**
	 * 设置联想地址
	 * @param newText
	 */
	private void getInfo(String newText) {	
		PlaceLoader loader = new PlaceLoader();
		// The request carries the typed text as query, a fixed region, JSON output and the access
		// key.
		String url = CL.BAIDU + "place/v2/search";
		RequestParams params = new RequestParams();
		params.put("query", newText);
		params.put("region", "长沙");
		params.put("output", "json");
		params.put("ak", "YOUR_BAIDU_AK");
		loader.getPlaces(url, params, new CallBackHandler<Place>() {

			@Override
			public void onSuccess(Place t) {
				if(t != null){
					// A new adapter is built only for a non-empty result. An empty result leaves
					// the previous suggestions showing, and res with them.
					if(t.getResults() != null && t.getResults().size() > 0){
						res = t.getResults();
						suggest = new ArrayList<String>();
						for (int i = 0; i < res.size(); i++) {
							suggest.add(res.get(i).getName());
							Log.i("list", res.get(i).getName());
						}
						// A fresh adapter over the new names is set on the text view, which shows
						// them in its drop-down.
						adapter = new ArrayAdapter<String>(context, R.layout.search_history_item, suggest);	       
						autoTextView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				
			}
		});
	}

	/**
	 * 获取当前定位地点，并返回结果
	 */
	private void getLocation() {
		// Requests a location update, then checks again after 1.5 s. While no POI list is
		// available it calls itself, re-requesting an update each time. Once a list exists, the
		// first POI name and the provider's coordinates are returned and saved to history. Once
		// the screen is finishing it stops checking.
		LocationProvider.updateListener();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(LocationProvider.locationInfo.getPoiList()!=null){
					String place = LocationProvider.locationInfo.getPoiList().get(0).getName();
					current_place.setText(place);
					// The result is set before finish so the caller receives the POI name together
					// with the provider's longitude and latitude.
					Intent intent = new Intent();
					intent.putExtra("address",place);
					intent.putExtra("longitude", LocationProvider.locationInfo.getLongitude() );
					intent.putExtra("latitude", LocationProvider.locationInfo.getLatitude());
					setResult(RESULT_OK, intent);
					LogUtil.i("place：", place);
					Geo geo = new Geo();
					geo.setAddress(place);
					geo.setLatitude(LocationProvider.locationInfo.getLatitude());
					geo.setLongitude(LocationProvider.locationInfo.getLongitude());
					helper.saveGeo(geo);
					finish();
				}else if(!isFinishing()){
					getLocation();
				}
			}
		}, 1500);
	}
}
