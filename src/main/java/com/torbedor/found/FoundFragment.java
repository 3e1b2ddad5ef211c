/*
 * Shows a paged list of advertisements that lead to shops, plus a search for nearby shops.
 * init(page) loads advertisements 10 per page and adds them to advertisements, while mpage and
 * pages follow the server's paging. Pull-to-refresh and load-more set slidFlag so the shared
 * callback knows which indicator to stop and what to restore on failure. Pressing search hides the
 * refresh layout and queries shops around the provider's location, listing them through
 * initListView. Tapping a row in either list opens ShopMainActivity with its shop id.
 */
package com.torbedor.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.baidulocation.LocationProvider;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.shopping.details.ShopMainActivity;
import com.torbedor.shopping.views.PullToRefreshLayout;
import com.torbedor.web.api.AdvertisementsLoader;
import com.torbedor.web.api.PoiLoader;
import com.torbedor.web.modle.Advertisement;
import com.torbedor.web.modle.Content;
import com.torbedor.web.modle.Line_item;
import com.torbedor.web.response.AdvertisementRespondse;
import com.torbedor.web.response.NearlyShopRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoundFragment extends Fragment implements View.OnClickListener{
	private EditText search_edit;
	private LinearLayout search_layout;
	private ListView search_list;
	Context context;
	List<Content> shops;
	Handler handler;
	private CommonAdapter<Content> mAdapter;
	private CommonAdapter<Advertisement> recomendAdapter;
	List<Line_item> mList;
	public static Activity GouWuActivity;
	private PullToRefreshLayout refresh_view;
	//上拉刷新参数
	private int mpage;
	/**
	 * Total page count reported by the server; load-more stops once mpage reaches it.
	 */
	private int pages;
	private ListView recomend_list;
	private List<Advertisement> advertisements;
	/**
	 * 0 when idle, 1 while a pull-to-refresh is pending, 2 while a load-more is pending.
	 */
	private int slidFlag;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.food_search, null);
		mpage = 1;
		context = getActivity().getApplicationContext();
		// Starts as an empty list, so the first page is appended to it rather than taking its
		// place.
		advertisements = new ArrayList<Advertisement>();
		slidFlag = 0;
		initViews(view);
		setClick();
		init(1);
		return view;
	}


	private void setClick() {
		search_layout.setOnClickListener(this);
		
		recomend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// The row shown is read from the list's own adapter, which a pending refresh keeps.
				String shopId = ((Advertisement) parent.getItemAtPosition(position)).getShop_id();
				Intent intent = new Intent(getActivity(),ShopMainActivity.class );
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				String shopId = shops.get(position).getShop_id();
				Intent intent = new Intent(getActivity(),ShopMainActivity.class );
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
	}


	/**
	 * 初始化界面
	 */
	private void initViews(View view) {
		search_edit = (EditText)view.findViewById(R.id.search_edit);
		search_layout = (LinearLayout)view.findViewById(R.id.search_layout);
		refresh_view = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());
		search_list = (ListView)view.findViewById(R.id.search_list);
		recomend_list = (ListView) view.findViewById(R.id.recomend_list);
	}
	
	/**
	 * 调用API获取广告
	 */
	private void init(int page) {
		// String.replace changes every occurrence of the text "id" in the joined URL to "1".
		String url = (CL.BASEURL+CL.ADVERTISEMENTS).replace("id", "1");
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("per_page", 10);
		AdvertisementsLoader.getAdvertisements(url, params, new CallBackHandler<AdvertisementRespondse>() {
			@Override
			public void onSuccess(AdvertisementRespondse t) {
				// Server paging overwrites the local values, so the next load-more asks for
				// current_page + 1.
				pages = t.getPages();
				mpage = t.getCurrent_page();
				// advertisements is null only after a refresh, and then the response's list
				// becomes the backing list; otherwise the page is appended, e.g. 10 rows plus a
				// second page of 10 gives 20.
				if(advertisements == null){
					advertisements = t.getAdvertisements();
				}else{
					advertisements.addAll(t.getAdvertisements());
				}	
				recomend_list.setAdapter(recomendAdapter = new CommonAdapter<Advertisement>(context, advertisements, R.layout.food_listview_item) {

					@Override
					public void convert(ViewHolder helper, Advertisement item) {
						ImageView imageView = helper.getView(R.id.food_gv_img);
						ViewGroup.LayoutParams para = imageView.getLayoutParams();
						// The image is a third of the screen width high and the screen width minus
						// 42 wide; a 1080 width gives 360 by 1038.
						para.height = (int) MainActivity.SCREENWIDTH/3;
						para.width = (int) MainActivity.SCREENWIDTH - 42;
						imageView.setLayoutParams(para);
						
						ImageLoader.getInstance().displayImage(item.getPicture().get("url"), imageView, DownImage.myOptions(R.drawable.weijiazai));
					}
				});
				// The refresh or load-more indicator is stopped once the answer is shown, even one
				// with no rows.
				if(slidFlag == 1){
					refresh_view.refreshFinish(0);
					slidFlag = 0;
				}else if(slidFlag == 2){
					refresh_view.loadmoreFinish(0);
					slidFlag = 0;
				}
			}
		
			@Override
			public void onFailure(JSONObject errorResponse) {
				// A failed refresh ends and gets back the list still shown, with its last page; a
				// failed load-more ends and gives its page back.
				if(slidFlag == 1){
					refresh_view.refreshFinish(0);
					advertisements = new ArrayList<Advertisement>();
					for(int i = 0; recomendAdapter != null && i < recomendAdapter.getCount(); i++){
						advertisements.add(recomendAdapter.getItem(i));
					}
					// The page count is rebuilt from the restored rows, rounding up: 25 rows give
					// (25 + 9) / 10 = 3.
					mpage = (advertisements.size() + 9) / 10;
				}else if(slidFlag == 2){
					refresh_view.loadmoreFinish(0);
					// The page added in onLoadMore is taken back, so the next load-more asks for
					// it again.
					mpage = mpage - 1;
				}
				slidFlag = 0;
			}
		});
	}
	
	/**
	 * 上拉刷新重写方法
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			mpage = 1;
			mAdapter = null;
			slidFlag =1;
			// Nulling the list makes the success path adopt the response's list; recomendAdapter
			// keeps the old rows until then, and the failure path copies them back.
			advertisements = null;
			init(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			slidFlag = 2;
			// On the last page no request is sent and the indicator is stopped here.
			if(mpage == pages){
				Toast.makeText(context, "已经到底了!", Toast.LENGTH_SHORT).show();
				pullToRefreshLayout.loadmoreFinish(0);
			}else{
				// mpage moves ahead before the request; with mpage 2 and pages 5, page 3 is
				// requested.
				mpage =mpage +1;
				init(mpage);
			}
		}
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.search_layout:
			String q = search_edit.getText().toString().trim();
			getNearlyShop(q);
			// The advertisement layout is hidden so the search results take its place.
			refresh_view.setVisibility(View.GONE);
			break;
		}
	}
	//加载附近门店数据
	private void getNearlyShop(String q) {
		Toast.makeText(context, "正在搜索您心爱的店铺", Toast.LENGTH_SHORT).show();
		PoiLoader loader = new PoiLoader();
		RequestParams params = new RequestParams();
		params.put("ak", CL.AK);
		params.put("geotable_id", "120408");
		// The location is sent as longitude first, then latitude, from the location provider.
		params.put("location", LocationProvider.locationInfo.getLongitude()+","+LocationProvider.locationInfo.getLatitude());
		params.put("q",q);
		params.put("radius", "20000");
		params.put("page_size", 30);
		LogUtil.i("getNearlyShop", "---params----"+params);
		loader.getPois(CL.BAIDU + "geosearch/v3/nearby", params, new CallBackHandler<NearlyShopRespondse>() {
			
			@Override
			public void onSuccess(NearlyShopRespondse t) {
				shops = t.getContents();
				// A null contents list leaves the shop list as it was.
				if(shops!=null){
					initListView();
				}
			}
			@Override
			public void onFailure(JSONObject errorResponse) {
				
			}
		});
	}
	protected void initListView() {
		search_list.setAdapter(mAdapter = new CommonAdapter<Content>(context, shops, R.layout.attention_shop_item) {
			@Override
			public void convert(ViewHolder helper, Content item) {
				helper.setImageByUrl(R.id.shop_image, item.getAvatar().get("mid"));
				helper.setText(R.id.shop_name, item.getName());
				helper.setText(R.id.text_ship, ""+item.getLimit_amount());
				String distance = item.getDistance()+"m";
				if(item.getDistance()>=1000){
					// For an integer distance, 850 shows as 850m and 2345 as 2.3km, since both
					// divisions truncate.
					distance = item.getDistance()/1000+"."+item.getDistance()%1000/100+"km";
				}
				helper.getView(R.id.shop_cart_num).setVisibility(View.GONE);//购物车隐藏
				// For an integer distance, the time is distance / 100 + 10 minutes, so 2345 gives
				// 33.
				helper.setText(R.id.text_costtime, "距我"+distance+"配送需"+(item.getDistance()/100+10)+"分钟");
				helper.setText(R.id.distribution_tv, ""+item.getShipping_method_name());
			}	
		});
	}
}
