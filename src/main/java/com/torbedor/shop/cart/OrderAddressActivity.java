/*
 * Lists the user's saved addresses so one can be picked for an order, and offers add, edit and
 * delete. onResume drops the adapter and reloads the list each time the screen returns, so changes
 * made in AddressActivity show up. getAdrress fills mDatas and then installs the swipe menu and
 * row listeners. Tapping a row sends a default-address update, returns that Address with RESULT_OK
 * and finishes; swiping offers edit and delete. One loading dialog is shared by every request and
 * shown only when not already showing.
 */
package com.torbedor.shop.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.user.info.AddressActivity;
import com.torbedor.web.api.DeleteOneAddressLoader;
import com.torbedor.web.api.UserAllAddressLoader;
import com.torbedor.web.api.UserUpdateLoader;
import com.torbedor.web.modle.Address;
import com.torbedor.web.modle.User;
import com.torbedor.web.response.AllAddressRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

/**所有地址
 */
public class OrderAddressActivity extends Activity implements View.OnClickListener{
	Context context;
	private String token;
	/**
	 * Address endpoint with an "id" placeholder. The list request strips it and the delete request
	 * fills it in.
	 */
	private String url;
	SwipeMenuListView address_list;
	private List<Address> mDatas;
	private Dialog dialog;
	private CommonAdapter<Address> mAdapter;
	private TextView address_plus;
	LinearLayout fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_all_address);
		context=getApplicationContext();
		// The dialog is made once here. The list is not loaded in onCreate but in onResume, which
		// always follows it.
		dialog=MakeDialog.createLoadingDialog(this);
		token=GetToken.getToken(context);
		url=CL.BASEURL+CL.ADDRESS;
		address_plus=(TextView) findViewById(R.id.address_plus);
		address_list=(SwipeMenuListView)findViewById(R.id.address_list);
		fanhui=(LinearLayout) findViewById(R.id.address_back_layout);
		fanhui.setOnClickListener(this);
		address_plus.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_back_layout:
			OrderAddressActivity.this.finish();
			break;
		case R.id.address_plus:
			// The new address screen is started without a result; the list picks up the new entry
			// when onResume reloads it.
			Intent intent=new Intent(OrderAddressActivity.this,AddressActivity.class);
			intent.putExtra("action","new");
			startActivity(intent);
			break;
		}
	}
	/**
	 * get All address
	 */
	private void getAdrress(){
		if(!dialog.isShowing()){
			dialog.show();
		}
		RequestParams params=new RequestParams();
		params.put("access_token", token);
		// The list endpoint is the same URL with its "/id" segment removed.
		String urlString=url.replace("/id", "");
		UserAllAddressLoader.getAddress(urlString,params,context,new CallBackHandler<AllAddressRespondse>() {
			@Override
			public void onSuccess(AllAddressRespondse result) {
				// On success the whole list from the response replaces mDatas.
				if(result.getAddresses()!=null)
					mDatas=result.getAddresses();
				// A null list keeps the current one (none on the first load), and the swipe menu
				// is still set up and the dialog dismissed.
				if(mDatas!=null){
					// onResume sets mAdapter to null, so each reload builds a new adapter over the
					// list just received. Only a load made while an adapter exists takes the
					// notify branch.
					if(mAdapter==null){
						address_list.setAdapter(mAdapter=new CommonAdapter<Address>(context, mDatas, R.layout.ship_address_item) {
							
							@Override
							public void convert(final ViewHolder helper,final Address item) {
								// A recycled row may show the marker, so it is hidden for the others.
								if(item.getIs_default()){
									((ImageView)helper.getView(R.id.address_choice)).setVisibility(View.VISIBLE);
								} else {
									((ImageView)helper.getView(R.id.address_choice)).setVisibility(View.GONE);
								}
								LinearLayout address_edit_layout=(LinearLayout) helper.getView(R.id.address_edit_layout);
								address_edit_layout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(OrderAddressActivity.this, AddressActivity.class);
										intent.putExtra("action", "update");
										// The edit link looks the address up by the row's current
										// position, not by the item bound when the row was made,
										// so a recycled row edits what it now shows.
										Address address= mDatas.get(helper.getPosition());
										intent.putExtra("address", address);
										startActivity(intent);
									}
								});
								helper.setText(R.id.address_name, item.getName());
								helper.setText(R.id.address_phone, item.getPhone());
								helper.setText(R.id.address_detail,item.getAddress());
							}
						});
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
				// The swipe menu and all list listeners are installed again after every successful
				// load, even when the list is null.
				SetSwipeDelete();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(JSONObject json) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}
	/**左滑删除
	 */
	private void SetSwipeDelete(){
		// Each row gets two items, each 90 dp wide: an edit item with a title and a delete item
		// with an icon. Their order fixes the index values handled in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				openItem.setWidth(dp2px(90));
				openItem.setTitle("编辑");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		address_list.setMenuCreator(creator);
		address_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the first item added, the edit item, and 1 is the delete item.
				switch (index) {
				case 0:
					Intent intent=new Intent(OrderAddressActivity.this, AddressActivity.class);
					intent.putExtra("action", "update");
					Address address= mDatas.get(position);
					intent.putExtra("address", address);
					startActivity(intent);
					break;
				case 1:
					delete(position);
					break;
				}
			}
		});
		address_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// The chosen address is returned and the screen closes without waiting for the
				// default-address update, its dialog dismissed first. That callback only shows a
				// toast.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				String url = CL.BASEURL + CL.ACCOUNT;
				RequestParams params = new RequestParams();
				params.put("access_token",
						GetToken.getToken(OrderAddressActivity.this.context));
				// The tapped address's id is sent as the new default address.
				params.put("user[default_address_id]", mDatas.get(position).getId());
				UserUpdateLoader.update(url, params, context,new CallBackHandler<User>() {
							@Override
							public void onSuccess(User result) {
								Toast.makeText(OrderAddressActivity.this.context,
												"修改默认成功", Toast.LENGTH_SHORT).show();
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							@Override
							public void onFailure(JSONObject json) {
								Log.i("ZiliaoActivity", "onFailure"+ json.toString());
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(
										OrderAddressActivity.this.context,
										GetMessage.getMessage(json),
										Toast.LENGTH_SHORT).show();
							}
						});
				// The Address goes back under "address", the key CommitOrderActivity reads for
				// request code 1.
				Intent intent=new Intent();
				 Address address=mDatas.get(position);
				intent.putExtra("address", address);
				setResult(RESULT_OK, intent);
				dialog.dismiss();
				OrderAddressActivity.this.finish();
			}
		});
	}
	/**
	 * @param position
	 * delete items
	 */
	protected void delete(final int position) {
		if(!dialog.isShowing()){
			dialog.show();
		}
		RequestParams params=new RequestParams();
		params.put("access_token", token);
		// keep the "id" placeholder in the base url for later requests
		final Address address=mDatas.get(position);
		// The base url field stays unchanged; only this local copy gets the address id in place of
		// the placeholder.
		String deleteUrl=url.replace("id", address.getId());
		// The row is removed locally only after the server confirms the delete, as the address
		// taken at swipe time.
		DeleteOneAddressLoader.deleteAddress(deleteUrl,params,context,new CallBackHandler<AllAddressRespondse>() {
			@Override
			public void onSuccess(AllAddressRespondse result) {
				mDatas.remove(address);
				// The adapter shares the mDatas list, so notifying it is enough to drop the row on
				// screen.
				mAdapter.notifyDataSetChanged();
				if(dialog.isShowing()){
					
					dialog.dismiss();
				}
				Toast.makeText(context, "地址已删除",Toast.LENGTH_SHORT ).show();
			}
			@Override
			public void onFailure(JSONObject errorResponse) {
				Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Converts dp to pixels with the display density, truncating the result. For example, 90 dp at
	 * density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the adapter makes getAdrress build a new one on every return, so the list
		// always shows what the server sent last.
		mAdapter=null;
		/**
		 * do the method of getAddress
		 */
		getAdrress();
	}
}
