/*
 * Shows an order passed in the launching intent so the user can confirm it. The user picks a ship
 * address, a remark and a payment mode, then the order is submitted. onCreate reads the Order
 * extra, binds views, wires listeners and fills the screen from the order. The address and remark
 * screens hand their values back through onActivityResult. The slct field holds the payment mode,
 * set by row clicks or by the balance toggle, and use_balance holds the toggle state; chekout
 * sends both when the pay button is pressed. On success the cart for the order's shop is emptied
 * and the user moves to a payment chooser or to the order detail screen.
 */
package com.torbedor.shop.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.torbedor.order.OrderDetailActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.ListViewUtil;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shopping.carthelper.ShoppingCart;
import com.torbedor.web.api.CheckOrderLoader;
import com.torbedor.web.modle.Address;
import com.torbedor.web.modle.Line_item;
import com.torbedor.web.modle.Order;
import com.torbedor.web.modle.ShipAddress;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.util.List;

import org.json.JSONObject;

public class CommitOrderActivity extends Activity implements View.OnClickListener {
	Context context;
	private Button fukuan;
	private TextView ship_money;
	private ListView mListView;
	private LinearLayout   fanhui;
	private RelativeLayout  copoun_layout;
	private TextView  adjustment_total_tv;
	/**
	 * Remaining amount of the order. The balance toggle compares it with balances_amount to decide
	 * whether the balance alone can cover the order.
	 */
	private float total;
	private float adjust_total;
	RelativeLayout geren;
	private TextView remark_tv;
	private TextView fukuan_zongji;
	private TextView name_tv;
	private TextView phone_tv;
	private TextView address_tv;
	private TextView send_address;
	private CommonAdapter<Line_item> mAdapter;
	private String number;
	private RelativeLayout online_layout;
	private RelativeLayout delivery_layout;
	private RelativeLayout remark_layout;
	private ImageView  online_img;
	private ImageView  delivery_img;
	private String text_name;
	private String text_phone;
	private String text_address;
	private String content;
	/**
	 * Payment mode that the pay button passes to chekout. Clicks set it to 1 for the online row
	 * and 2 for the delivery row, and the balance toggle sets it to 3. In this class it only ever
	 * holds 1, 2 or 3, and it starts at 1.
	 */
	private int slct;
	private Dialog mdiolag;
	Order order;
	List<Line_item> mList;
	private RelativeLayout balance_layout;
	private View fill_view;
	private TextView balance_num;
	private float balances_amount;
	private ToggleButton mTogBtn;
	/**
	 * Boxed flag set in onCreate before any listener can read it; chekout sends it in every
	 * request.
	 */
	private Boolean use_balance;
	private View diliver_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifu_querendingdan);
		// The calls keep this order: the fields are set first, initViews binds views before
		// setClick and showOrderInfo use them, and the intent must carry an Order under "order"
		// because showOrderInfo dereferences it at once.
		use_balance=false;
		slct=1;
		context=getApplicationContext();
		order=(Order) getIntent().getSerializableExtra("order");
		initViews();
		setClick();
		showOrderInfo();
	}

	private void setClick() {
		fukuan.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		copoun_layout.setOnClickListener(this);
		geren.setOnClickListener(this);
		remark_layout.setOnClickListener(this);
		online_layout.setOnClickListener(this);
		delivery_layout.setOnClickListener(this);
		balance_layout.setOnClickListener(this);
	    // The toggle is looked up here and not in initViews, so setClick must run after
	    // setContentView.
	    mTogBtn=(ToggleButton) findViewById(R.id.balance_btn);
	    mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                	use_balance=true;
                	// Balance mode only applies when the balance covers the whole total. With a
                	// balance of 50 and a total of 30, the online and delivery rows are hidden and
                	// slct becomes 3. With a balance of 20 and the same total, use_balance is true
                	// but slct keeps the mode already picked, so the request carries both the flag
                	// and a payment method id.
                	if(balances_amount>=total){
                		balance_layout.setVisibility(View.VISIBLE);
                		online_layout.setVisibility(View.GONE);
                		delivery_layout.setVisibility(View.GONE);
                		fill_view.setVisibility(View.GONE);
                		diliver_view.setVisibility(View.GONE);
                		slct=3;
                	}
                }else{
                	// Unchecking always falls back to online payment, restores every hidden row
                	// and redraws the check marks to match slct 1.
                	use_balance=false;
                	online_layout.setVisibility(View.VISIBLE);
            		delivery_layout.setVisibility(View.VISIBLE);
            		fill_view.setVisibility(View.VISIBLE);
            		diliver_view.setVisibility(View.VISIBLE);
            		slct=1;
            		online_img.setBackgroundResource(R.drawable.check);
					delivery_img.setBackgroundResource(R.drawable.uncheck);
                }
			}
		});
	}

	private void initViews() {
		fukuan = (Button)findViewById(R.id.button_fukuan);
		ship_money=(TextView) findViewById(R.id.ship_money);
		mListView= (ListView)findViewById(R.id.product_list);
		fanhui= (LinearLayout)findViewById(R.id.order_back);
		copoun_layout=(RelativeLayout)findViewById(R.id.copoun_layout);
		adjustment_total_tv=(TextView)findViewById(R.id.adjustment_total_tv);
		geren=(RelativeLayout) findViewById(R.id.layout_shouhuo_geren ); 
		remark_tv=(TextView)findViewById(R.id.remark_tv);
		fukuan_zongji=(TextView) findViewById(R.id.fukuan_zongji);
		name_tv=(TextView)findViewById(R.id.name_tv);
		phone_tv=(TextView)findViewById(R.id.phone_tv);
		address_tv=(TextView)findViewById(R.id.address_tv);
		send_address=(TextView)findViewById(R.id.send_address);
		online_layout=(RelativeLayout)findViewById(R.id.online_layout);
		delivery_layout=(RelativeLayout)findViewById(R.id.delivery_layout);
		remark_layout=(RelativeLayout)findViewById(R.id.remark_layout);
		online_img=(ImageView)findViewById(R.id.online_img);
		delivery_img=(ImageView)findViewById(R.id.delivery_img);
		balance_layout=(RelativeLayout)findViewById(R.id.balance_layout);
		fill_view=findViewById(R.id.fill_view);
		balance_num=(TextView)findViewById(R.id.balance_num);
		diliver_view=findViewById(R.id.diliver_view);
		
	}
	/**
	 * 显示订单信息
	 */
	public void showOrderInfo(){
		balances_amount=order.getUser().getBalances_amount();
		// The balance row and its filler are shown only for a positive balance, so a zero balance
		// hides the toggle row.
		if(balances_amount>0){
			balance_layout.setVisibility(View.VISIBLE);
			fill_view.setVisibility(View.VISIBLE);
		}else{
			balance_layout.setVisibility(View.GONE);
			fill_view.setVisibility(View.GONE);
		}
		// The float is printed as Java formats it, so a balance of 12.5 shows as "￥12.5".
		balance_num.setText("￥"+balances_amount);
         mList=order.getline_items();
		 number= order.getNumber();
		 total=order.getRemaining_total();
		 adjust_total=order.getAdjustment_total();
		 ShipAddress shipAddress= order.getShip_address();
		// With no ship address the name, phone and address views are hidden and the prompt is
		// shown. They then stay empty, and the pay button refuses to submit until an address is
		// chosen.
		if(shipAddress==null){
			name_tv.setVisibility(View.GONE);
			phone_tv.setVisibility(View.GONE);
			address_tv.setVisibility(View.GONE);
			send_address.setVisibility(View.VISIBLE);
		}else{
			send_address.setVisibility(View.GONE);
			name_tv.setText(shipAddress.getName());
			phone_tv.setText(shipAddress.getPhone());
			address_tv.setText(shipAddress.getAddress());
		}
		fukuan_zongji.setText("总计￥"+total);
		adjustment_total_tv.setText("已优惠￥"+adjust_total);
		// Shipment is a keyed value whose "cost" entry is shown. Without a shipment the view keeps
		// the text it had.
		if(order.getShipment()!=null){
		ship_money.setText("配送费"+order.getShipment().get("cost").toString());
		}
		// Each row shows one line item's name, unit price and quantity.
		mListView.setAdapter(mAdapter= new CommonAdapter<Line_item>(context,
				mList, R.layout.pay_product_item) {
			@Override
			public void convert(ViewHolder helper, Line_item item) {
				helper.setText(R.id.product_name, item.getName());
				helper.setText(R.id.product_total_price,"￥" + item.getPrice());
				helper.setText(R.id.product_total_num, "x"+item.getQuantity());
			}
		});
		ListViewUtil.setListViewHeightBasedOnChildren(mListView);
	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_back:
				CommitOrderActivity.this.finish();
				break;
			// Request codes 1 for the address and 2 for the remark must match the checks in
			// onActivityResult.
			case R.id.layout_shouhuo_geren:
				Intent intent = new Intent(CommitOrderActivity.this,
						OrderAddressActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.online_layout:
				Toast.makeText(context, "您选择了在线支付", Toast.LENGTH_SHORT).show();
				slct=1;
				online_img.setBackgroundResource(R.drawable.check);
				delivery_img.setBackgroundResource(R.drawable.uncheck);
				break;
			case R.id.delivery_layout:
				Toast.makeText(context, "您选择了货到付款", Toast.LENGTH_SHORT).show();
				online_img.setBackgroundResource(R.drawable.uncheck);
				delivery_img.setBackgroundResource(R.drawable.check);
				slct=2;
				break;
			case R.id.remark_layout:
				Intent intent1 = new Intent(CommitOrderActivity.this,
						RemarksActivity.class);
				startActivityForResult(intent1, 2);
				break;
			case R.id.button_fukuan:
				// The loading dialog opens before validation. This branch dismisses it on empty
				// fields; otherwise the checkout callbacks dismiss it.
				mdiolag=MakeDialog.createLoadingDialog(CommitOrderActivity.this);
				mdiolag.show();
				// Values are read back from the views, so either the order's own ship address or
				// one returned by the chooser satisfies the check.
				text_name=name_tv.getText().toString().trim();
				text_phone=phone_tv.getText().toString().trim();
				text_address=address_tv.getText().toString().trim();
				if(TextUtils.isEmpty(text_name)||TextUtils.isEmpty(text_phone)||TextUtils.isEmpty(text_address)){
					mdiolag.dismiss();
					Toast.makeText(CommitOrderActivity.this, "请输入配送地址", Toast.LENGTH_SHORT).show();
				}else{
					switch (slct) {
					case 1:
						chekout(1);
						break;
					case 2:
						chekout(2);
						break;
					case 3:
						chekout(3);
						break;
					}
				}
				break;
			}
		}
		/** 支付方法
		 * @param paymentMethod
		 */
		private void chekout(final int paymentMethod) {
			// The checkout URL is built from the constants, and the literal "number" in it is
			// replaced with this order's number.
			String url=CL.BASEURL+CL.CHECKOUT;
			url=url.replace("number", number);
			  RequestParams params=new  RequestParams();
			  params.put("access_token", GetToken.getToken(context));
			  params.put("order[ship_address_attributes][name]",text_name );
			  params.put("order[use_balance]", use_balance);
			  params.put("order[ship_address_attributes][address]", text_address);
			  params.put("order[ship_address_attributes][phone]",text_phone);
			  params.put("order[special_instructions]", content);
			  // Mode 3 pays from the balance and sends no payment method id. Modes 1 and 2 send
			  // the mode value as that id.
			  if(paymentMethod!=3){
				  params.put("order[payment_method_id]", paymentMethod);
			  }
			CheckOrderLoader.putOrder(url, params, context, new CallBackHandler<Order>() {
				@Override
				public void onSuccess(Order result) {
					mdiolag.dismiss();
					// The local cart for the order's shop is emptied for every mode, before the
					// screen changes.
					ShoppingCart.deleteAll(order.getShop().getId());
					// Modes 2 and 3 go straight to the order detail screen with the number taken
					// from the loaded order.
					if(paymentMethod==2){
						mdiolag.dismiss();
						Toast.makeText(context, "订单已下达，我们正火速配送", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(CommitOrderActivity.this,OrderDetailActivity.class);
						intent.putExtra("number", number);
						startActivity(intent);
						CommitOrderActivity.this.finish();
					}
					if(paymentMethod==1){
						// Online payment opens the payment chooser. The number, the coupon name if
						// any and the amount come from the server's response, not from the local
						// order, so a changed total after checkout is what gets shown.
						Intent intent=new Intent(CommitOrderActivity.this,ChoicePaymentActivity.class);
						intent.putExtra("number", result.getNumber());
						if(result.getUser_coupon()!=null){
							intent.putExtra("coupon", result.getUser_coupon().getCoupon().getName());
						}
						intent.putExtra("price", result.getRemaining_total());
						startActivity(intent);
						CommitOrderActivity.this.finish();
					}
					if(paymentMethod==3){
						mdiolag.dismiss();
						Toast.makeText(context, "订单已下达，我们正火速配送", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(CommitOrderActivity.this,OrderDetailActivity.class);
						intent.putExtra("number", number);
						startActivity(intent);
						CommitOrderActivity.this.finish();
					}
				}
				@Override
				public void onFailure(JSONObject errorResponse) {
					mdiolag.dismiss();
					CommitOrderActivity.this.finish();
					Toast.makeText(context, "请确认您的订单", Toast.LENGTH_SHORT).show();
				}
			});
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The remark text is kept in content so that the next chekout sends it as special
			// instructions.
			if (requestCode == 2 && resultCode == RESULT_OK) {
				content = data.getStringExtra("content");
				remark_tv.setText(content);
			}
			// A chosen address replaces the text fields and shows the views that showOrderInfo may
			// have hidden when the order had no ship address.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				send_address.setVisibility(View.GONE);
				name_tv.setVisibility(View.VISIBLE);
				phone_tv.setVisibility(View.VISIBLE);
				address_tv.setVisibility(View.VISIBLE);
				Address address = (Address) data.getSerializableExtra("address");
				text_name = address.getName();
				text_address = address.getAddress();
				text_phone = address.getPhone();
				name_tv.setText(text_name);
				phone_tv.setText(text_phone);
				address_tv.setText(text_address);

			}
		}
}
