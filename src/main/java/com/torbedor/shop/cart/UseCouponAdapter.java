/*
 * Turns a list of user coupons into list rows and marks one selected position with a different
 * background and greyed text. getView reuses rows through a ViewHolder kept as the view's tag and
 * fills in the coupon name, the amount and the expiry day. The activity moves the mark through
 * setSelectItem and then invalidates the list. The list passed in is held by reference, so rows
 * the caller appends show after notifyDataSetChanged.
 */
package com.torbedor.shop.cart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.web.modle.User_coupons;

import java.util.List;

/**
 * 适配器
 */
public class UseCouponAdapter extends BaseAdapter {
	private Context mContext;
	private List<User_coupons> user_coupons;
	/**
	 * Position drawn as selected; -1 matches no row, so no row is marked until setSelectItem is
	 * called.
	 */
	private int selectItem = -1;

	public UseCouponAdapter(Context mContext, List<User_coupons> user_coupons) {
		this.mContext = mContext;
		this.user_coupons = user_coupons;
	}

	@Override
	public int getCount() {
		return user_coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return user_coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so it carries no coupon identity.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final ViewHolder mViewHolder;
		// A null view means a fresh row: it is inflated and its text views are cached in a holder
		// tagged on the view. A recycled view returns that holder through getTag, which avoids
		// repeating findViewById.
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.gouwu_gouwuquan_item, null);
			mViewHolder.contition_tv = (TextView) view
					.findViewById(R.id.contition_tv);
			mViewHolder.account_tv = (TextView) view
					.findViewById(R.id.account_tv);
			mViewHolder.coupon_text = (TextView) view
					.findViewById(R.id.coupon_text);
			mViewHolder.effective_date_tv = (TextView) view
					.findViewById(R.id.effective_date_tv);

			view.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		// Both branches set the background and every text colour, because a recycled view may
		// still carry the look of the row it showed before.
		if (position == selectItem) {
			view.setBackgroundResource(R.drawable.coupon_haschoice_bg);
			mViewHolder.contition_tv.setTextColor(Color.parseColor("#b1b1b1"));
			mViewHolder.account_tv.setTextColor(Color.parseColor("#b1b1b1"));
			mViewHolder.coupon_text.setTextColor(Color.parseColor("#b1b1b1"));
			mViewHolder.effective_date_tv.setTextColor(Color
					.parseColor("#FFFFFF"));
		} else {
			view.setBackgroundResource(R.drawable.coupon_choice_bg);
			mViewHolder.contition_tv.setTextColor(Color.parseColor("#f8d71d"));
			mViewHolder.account_tv.setTextColor(Color.parseColor("#f8d71d"));
			mViewHolder.coupon_text.setTextColor(Color.parseColor("#f8d71d"));
			mViewHolder.effective_date_tv
					.setTextColor(Color.parseColor("#FFFFFF"));
		}
		// The amount stays 0 and the condition empty when the coupon or its preferences are
		// missing. Otherwise "amount" must be a numeric string: "12.5" parses to 12.5 and shows as
		// "12" after the int cast.
		mViewHolder.contition_tv.setText("");
		float temp = 0;
		if (user_coupons.get(position).getCoupon() != null
				&& user_coupons.get(position).getCoupon().getPreferences() != null) {
			String amount = user_coupons.get(position).getCoupon()
					.getPreferences().get("amount");
			temp = Float.parseFloat(amount);

			mViewHolder.contition_tv.setText(user_coupons.get(position)
					.getCoupon().getName());
		}
		mViewHolder.account_tv.setText(String.valueOf((int) temp));
		// Expiry text is CountTime.getDay of expires_at followed by the suffix "过期".
		mViewHolder.effective_date_tv.setText(CountTime.getDay(user_coupons
				.get(position).getExpires_at()) + "过期");
		return view;
	}

	public void setSelectItem(int select) {
		// Only stores the position; the caller must notify the list before rows redraw with the
		// new mark.
		selectItem = select;
	}

	public class ViewHolder {
		public TextView contition_tv;
		public TextView account_tv;
		public TextView coupon_text;
		public TextView effective_date_tv;

	}

}
