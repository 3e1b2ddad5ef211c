/*
 * A form screen that creates a new delivery address or edits or deletes an existing one, depending
 * on the "action" extra it is started with. In "update" mode onCreate fills the fields from the
 * serialized Address and shows the delete button. Tapping the location field opens
 * AddressSearchActivity for a result, and onActivityResult puts the chosen text and coordinates
 * back into the form. Saving checks five fields, then sends them either to the update loader or to
 * the add loader. The url field is shared by save and delete: each one rewrites its "id" part
 * before sending.
 */
package com.torbedor.user.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.found.AddressSearchActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.HasNetwork;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.web.api.AddOneAddressLoader;
import com.torbedor.web.api.DeleteOneAddressLoader;
import com.torbedor.web.api.UpdateOneAddressLoader;
import com.torbedor.web.modle.Address;
import com.torbedor.web.response.AllAddressRespondse;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class AddressActivity extends Activity implements View.OnClickListener{
	
	private String action;	//选择操作进行的动作：new/update;
	Context context;
	LinearLayout fanhui;
	TextView xiangxidizhi,address_delete;
	EditText shengshi,shouhuoren,shounum;
	private EditText edit_address;
	private Button address_save; 
	/**
	 * Filled by updateAddress from the form on each save attempt, not when the user types.
	 */
	private String textdizhi,textren,textnum,textshengshi,detail_address;
	/**
	 * Both stay 0.0 until they are set from the edited address's geo or from a location picked in
	 * the search screen.
	 */
	private double longitude,latitude;
	Address address;
	private String token;
	private String url;
	private TextView adress_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address);
		// The application context is used for toasts and for the loader calls in the callbacks.
		context = this.getApplicationContext();
		url=CL.BASEURL + CL.ADDRESS;
		// The token is read once here, and every add, update and delete request sends it as
		// access_token.
		token=GetToken.getToken(context);
		initViews();
		
		
		Intent intent=getIntent();
		action=intent.getStringExtra("action");
		
		// Any other action value leaves the layout's own title, hides the delete button and fills
		// no fields, but saving still checks the fields and sends no request.
		if(action.equals("new"))	{			
			adress_title.setText("新增地址");

		}	
		else if(action.equals("update")){
			//获取intent传递来的地址
			address=(Address) intent.getSerializableExtra("address");
			adress_title.setText("编辑地址");
			//显示删除地址处的删除按钮
			address_delete=(TextView) findViewById(R.id.address_delete);
			address_delete.setVisibility(View.VISIBLE);
			address_delete.setOnClickListener(this);
			//显示收货人，电话，地址等
			shouhuoren.setText(address.getName());
			// Each setSelection call puts the cursor after the text that was just filled in.
			shouhuoren.setSelection(address.getName().length());
			shounum.setText(address.getPhone());
			shounum.setSelection(address.getPhone().length());
			shengshi.setText(address.getCity());
			shengshi.setSelection(address.getCity().length());
			// Geo may be null, and then the location field stays empty until the user picks a
			// location. The detail field shows the stored address less the location it starts with.
			String location="";
			if(address.getGeo()!=null){
				location=address.getGeo().getAddress();
				xiangxidizhi.setText(location);
				longitude=address.getGeo().getLongitude();
				latitude=address.getGeo().getLatitude();
			}
			// If geo is null, location stays "", startsWith("") is true, and substring(0) shows
			// the whole stored address. If location is "Park St" and the address is "Park St12",
			// the field shows "12".
			edit_address.setText(address.getAddress().startsWith(location)?address.getAddress().substring(location.length()):address.getAddress());
			
		}	
	}

	/**
	 * @Title initViews
	 * @Description 初始化控件
	 */
	private void initViews() {
		fanhui = (LinearLayout) findViewById(R.id.address_back_layout);
		
		adress_title=(TextView) findViewById(R.id.adress_title);
		/*获取收货人、手机号、市、地址1、地址2*/
		shouhuoren=(EditText) findViewById(R.id.edit_shouhuoren);
		shounum=(EditText) findViewById(R.id.edit_shounum);
		shengshi=(EditText) findViewById(R.id.edit_shengshi);
		xiangxidizhi=(TextView) findViewById(R.id.edit_xiangxidizhi);
		fanhui.setOnClickListener(this);
		address_save=(Button) findViewById(R.id.address_save);
		address_save.setOnClickListener(this);
		edit_address=(EditText) findViewById(R.id.edit_address);
		xiangxidizhi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.address_back_layout:
			finish();
			break;
		case R.id.address_save:
			updateAddress();
			break;
		case R.id.edit_xiangxidizhi:
			Intent intent2 = new Intent(this,AddressSearchActivity.class);
			startActivityForResult(intent2, 1);
			break;
		case R.id.address_delete:
				RequestParams params=new RequestParams();
				params.put("access_token", token);
				// Every "id" in the url text is replaced by this address's id, and the result is
				// kept in the url field.
				url=url.replace("id", address.getId());
				DeleteOneAddressLoader.deleteAddress(url, params, context, new CallBackHandler<AllAddressRespondse>(){
					@Override
					public void onSuccess(AllAddressRespondse response) {
						Toast.makeText(context, "地址已删除", Toast.LENGTH_SHORT).show();
						// A successful delete closes the form and returns to the screen that
						// opened it.
						finish();
					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();	
					}
				});

			break;
		}
		
	}

	/**
	 * @Title updateAddress
	 * @Description 新增地址或者更新/修改地址
	 */

	private void updateAddress() {
		// 获取填写的新地址信息
		textren = shouhuoren.getText().toString().trim();
		textnum = shounum.getText().toString().trim();
		textshengshi = shengshi.getText().toString().trim();
		textdizhi = xiangxidizhi.getText().toString().trim();
		detail_address = edit_address.getText().toString().trim();
		
		// Each of the five values must be non-empty after trimming. The first empty one shows the
		// same toast and returns, so no request goes out.
		if(textren==null || textren.equals(""))	{
			Toast.makeText(context, "字段不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(textnum==null || textnum.equals(""))	{
			Toast.makeText(context, "字段不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(textshengshi==null || textshengshi.equals(""))	{
			Toast.makeText(context, "字段不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(textdizhi==null || textdizhi.equals(""))	{
			Toast.makeText(context, "字段不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(detail_address==null || detail_address.equals(""))	{
			Toast.makeText(context, "字段不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if (HasNetwork.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.put("access_token", token);
			params.put("address[name]", textren);
			// The location text and the detail are joined with no separator. For "Park St" and
			// "12" this sends "Park St12", which onCreate splits back into the two fields.
			params.put("address[address]", textdizhi + detail_address);
			params.put("address[city]", textshengshi);
			params.put("address[phone]", textnum);
			params.put("address[geo_attributes][address]", textdizhi);
			// Coordinates start from the edited address's geo and change when a location is picked.
			params.put("address[geo_attributes][longitude]", longitude);
			params.put("address[geo_attributes][latitude]", latitude);

			// Only the branch that matches action sends a request. The form closes only in the
			// success callback, so after a failure the user can try again.
			if (action.equals("update")) {
				url=url.replace("id", address.getId());
				UpdateOneAddressLoader.updateAddress(url, params, context, new CallBackHandler<Address>() {
				
					@Override
					public void onSuccess(Address response) {
						Toast.makeText(context, "地址更新成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				
					@Override
					public void onFailure(JSONObject errorResponse) {
						Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
					}
				});
			}	
			
			if (action.equals("new")) {				
				// Removing "/id" from the template gives the collection URL that the new address
				// is posted to.
				url=url.replace("/id", "");
				AddOneAddressLoader.addAddress(url, params, context, new CallBackHandler<Address>() {
					
					@Override
					public void onSuccess(Address response) {
						Toast.makeText(context, "地址添加成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					@Override
					public void onFailure(JSONObject errorResponse) {
						Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
					}
				});			
			}
		} else {
			// With no network nothing is sent, and the form stays open with its input.
			Toast.makeText(context, "亲，你没\ufffd?网哦\ufffd?", Toast.LENGTH_SHORT).show();
		}
}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);    
		// Request code 1 matches the search launch in onClick. A cancelled or different result
		// leaves the location text and the coordinates as they were.
		if (requestCode == 1 && resultCode == RESULT_OK) {
		String returnedData = data.getStringExtra("address");
		// A missing extra falls back to 0.
		longitude=data.getDoubleExtra("longitude", 0);
		latitude=data.getDoubleExtra("latitude", 0);
		LogUtil.i("FirstActivity", returnedData);	
		xiangxidizhi.setText(returnedData);
		}    
	}
}
