/*
 * Searches the products of one shop by typed keyword and lists them, and tapping a row opens the
 * product detail screen. The shop id comes from the launching intent's "shopId" extra; it is sent
 * with each search and passed on to the detail screen. Pressing the search layout shows a loading
 * dialog, requests products with "q" and "shop_id", and on success sets a new adapter over the
 * returned products, showing the empty view when there are no rows. The dialog is dismissed on
 * both success and failure.
 */
package com.torbedor.found;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.ClickEffect;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shopping.ProductDetailActivity;
import com.torbedor.web.api.ProductsLoader;
import com.torbedor.web.modle.Line_item;
import com.torbedor.web.modle.Product;
import com.torbedor.web.response.ProductsRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class FoodSearchResultActivity extends Activity implements View.OnClickListener{

	private LinearLayout back_layout ;
	private ListView search_list;
	private EditText search_edit;
	private LinearLayout search_layout;
	private LinearLayout search_nothing;
	Context context;
	private CommonAdapter<Product> mAdapter;
	/**
	 * Holds the last successful search; row positions in search_list index it.
	 */
	List<Product> products;
	List<Line_item> mList;
	private Dialog mdiolag;
	private String shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_search_result);
		context = getApplicationContext();
		shopId = getIntent().getStringExtra("shopId");
		search_edit = (EditText)findViewById(R.id.search_edit);
		search_layout = (LinearLayout)findViewById(R.id.search_layout);
		search_layout.setOnClickListener(this);
		search_nothing = (LinearLayout)findViewById(R.id.search_nothing);
		
		back_layout = (LinearLayout)findViewById(R.id.search_back_layout);
		back_layout.setOnClickListener(this);
		search_list = (ListView)findViewById(R.id.search_list);
		
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转商品详情
				Intent intent = new Intent(FoodSearchResultActivity.this, ProductDetailActivity.class);
				intent.putExtra("shopId", shopId);
				// The Product is put as an extra, so it must be Serializable or Parcelable for
				// putExtra to accept it.
				intent.putExtra("goods", products.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.search_back_layout:
			finish();
			break;
		case R.id.search_layout:
			ClickEffect.clickCffect(search_layout);
			// The dialog is kept in mdiolag so both callbacks can dismiss it.
			mdiolag = MakeDialog.createLoadingDialog(this);
			mdiolag.show();
			String url = CL.BASEURL + CL.PRODUCT;
			RequestParams params = new RequestParams();
			// The typed text is trimmed, so surrounding spaces are not sent.
			params.put("q", search_edit.getText().toString().trim());
			params.put("shop_id", shopId);
			ProductsLoader.getProducts(url, params, new CallBackHandler<ProductsRespondse>() {

				@Override
				public void onSuccess(ProductsRespondse t) {
					if(mdiolag.isShowing()){
						mdiolag.dismiss();
					}
					products = t.getProducts();
					// The list is shown by default and swapped for the empty view below when the
					// new adapter has no rows.
					search_list.setVisibility(View.VISIBLE);
					search_nothing.setVisibility(View.GONE);
					search_list.setAdapter(mAdapter = new CommonAdapter<Product>(context, products, R.layout.search_good_item) {

						@Override
						public void convert(ViewHolder helper, Product item) {
							// The thumbnail is the first photo's URL with "!thumb" appended, or an
							// empty URL for a product without photos, as in the product list. The
							// price comes from the first variant, prefixed with ￥.
							helper.setImageByUrl(R.id.good_image, item.getPhotos() == null || item.getPhotos().isEmpty() ? "" : item.getPhotos().get(0).getUrl()+"!thumb");
							helper.setText(R.id.good_name, item.getName());
							helper.setText(R.id.good_description, item.getDescription());
							helper.setText(R.id.good_price, "￥"+item.getVariants().get(0).getPrice());
						}
					});
					// Zero rows, such as a keyword with no matches, hide the list and show
					// search_nothing.
					if(mAdapter==null||mAdapter.getCount()==0){
						search_list.setVisibility(View.GONE);
						search_nothing.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(JSONObject errorResponse) {
					if(mdiolag.isShowing()){
						mdiolag.dismiss();
					}
				}
			});
			break;
		}
	}
}
