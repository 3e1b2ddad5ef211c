/*
 * Shows the signed-in user's addresses in a list whose rows can be swiped open. Each onResume
 * clears the adapter and calls getAdrress, which loads the list with a loading dialog shown. On
 * success it builds an adapter over mDatas and installs the swipe menu and row listeners. Editing,
 * or tapping a row, opens AddressActivity in "update" mode with that Address, and the plus button
 * opens it in "new" mode. Deleting sends a request and removes the row once the server confirms.
 * Because the reload runs in onResume, changes made in AddressActivity show up when the user comes
 * back.
 */
package com.torbedor.user.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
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
import com.torbedor.web.api.DeleteOneAddressLoader;
import com.torbedor.web.api.UserAllAddressLoader;
import com.torbedor.web.modle.Address;
import com.torbedor.web.response.AllAddressRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class AllAdressActivity extends Activity implements View.OnClickListener {

	Context context;
	LinearLayout fanhui;
	SwipeMenuListView address_list;
	private TextView address_plus;
	/**
	 * This is the list the adapter shows. Row positions from the swipe menu and from item clicks
	 * index straight into it.
	 */
	private List<Address> mDatas;
	private CommonAdapter<Address> mAdapter;
	private String token;
	private Dialog dialog;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_all_address);
		context = this.getApplicationContext();
		// The loading dialog is built with the activity itself, because a dialog needs an activity
		// window. The other calls use the application context.
		dialog = MakeDialog.createLoadingDialog(this);
		token=GetToken.getToken(context);
		url=CL.BASEURL + CL.ADDRESS;
		
		address_plus=(TextView) findViewById(R.id.address_plus);
		address_list=(SwipeMenuListView) findViewById(R.id.address_list);
		fanhui = (LinearLayout) findViewById(R.id.address_back_layout);
		fanhui.setOnClickListener(this);
		address_plus.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.address_back_layout:
			finish();
			break;
		case R.id.address_plus:
			Intent intent1=new Intent(this,AddressActivity.class);
			intent1.putExtra("action", "new");
			startActivity(intent1);
			break;
		}
		
	}	

	/**
	 * @Title getAdrress
	 * @Description 获取某用户所有的地址
	 */
	private void getAdrress() {
		if(!dialog.isShowing())
			dialog.show();
		RequestParams params = new RequestParams();
		params.put("access_token", token);
		// The "/id" segment is removed in a local copy, so the url template keeps its "id" for
		// delete.
		String url1 = url.replace("/id", "");
		
		UserAllAddressLoader.getAddress(url1, params, context, new CallBackHandler<AllAddressRespondse>(){
			@Override
			public void onSuccess(AllAddressRespondse response) {

					// A null list keeps the current list, which a new adapter shows again.
					if (response.getAddresses() != null)
						mDatas = response.getAddresses();
						// This check runs even when the response list was null. On a first load
						// that returns null, mDatas stays null and no adapter is set, but the
						// swipe menu below is still installed.
						if (mDatas != null) 
						{
							// onResume clears mAdapter, so each load builds a new adapter over the
							// list.
							if (mAdapter == null) {
								address_list.setAdapter(mAdapter = new CommonAdapter<Address>(context,
										mDatas, R.layout.user_address_item) {
									@Override
									public void convert(ViewHolder helper, Address item) {
										helper.setText(R.id.address_name, item.getName());
										helper.setText(R.id.address_phone, item.getPhone());
										helper.setText(R.id.address_detail, item.getAddress());
									}
								});
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}
					//设置滑动删除的侧拉菜单
					SetSwipeDelete();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				// A failed load only closes the dialog. The list keeps what it showed before, and
				// no message is shown.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
				
	}
	
	/**
	 * @Title SetSwipeDelete
	 * @Description 设置地址列表侧边滑动菜单，实现侧边删除
	 */
	private void SetSwipeDelete() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Items are added in order, so the edit item is index 0 and the delete item is index
			// 1, as the switch in onMenuItemClick expects.
			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("编辑");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		address_list.setMenuCreator(creator);

		// step 2. listener item click event
		address_list
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
						// index is the position of the tapped item within the swiped row's menu,
						// and position is the row.
						switch (index) {
						case 0:
							// edit;
							Intent intent=new Intent(AllAdressActivity.this, AddressActivity.class);
							intent.putExtra("action", "update");
							//获取该地址对象，并传递到下一个页面
							Address add=mDatas.get(position);
							intent.putExtra("address", add);
							startActivity(intent);
							break;
						case 1:
							// delete;
							delete(position);
							break;
						}
					}
				});

		address_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		
		// Tapping a row does the same as the edit item in the swipe menu.
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(AllAdressActivity.this, AddressActivity.class);
				intent.putExtra("action", "update");
				//获取该地址对象，并传递到下一个页面
				Address add=mDatas.get(position);
				intent.putExtra("address", add);
				startActivity(intent);
			}
		});
	}

	/**
	 * 执行删除;
	 * @param position;
	 */
	protected void delete(final int position) {
		RequestParams params=new RequestParams();
		params.put("access_token", token);
		// The Address is captured now, so the success callback removes this object even if
		// positions have changed in the meantime.
		final Address address = mDatas.get(position);
		// The placeholder is replaced in a local string, so the shared template is left as it was.
		String deleteUrl = url.replace("id", address.getId());
		DeleteOneAddressLoader.deleteAddress(deleteUrl, params, context, new CallBackHandler<AllAddressRespondse>() {
			@Override
			public void onSuccess(AllAddressRespondse response) {
				// The row is removed only after the server confirms, as the address taken when the
				// swipe happened.
				mDatas.remove(address);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(context, "地址已删除", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();	
			}
		});		
	}

	/**
	 * Converts dp to pixels with the screen's display metrics and truncates the result. For
	 * example, 90 dp at density 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the adapter makes the next successful load build a new one over the new list.
		// This runs on first display and whenever the user returns from AddressActivity.
		mAdapter=null;
		getAdrress();
	}

}
