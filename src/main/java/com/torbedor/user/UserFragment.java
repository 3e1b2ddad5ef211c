/*
 * Shows the user's profile page (avatar, nickname, login, balance and coupon count) and opens a
 * separate screen for each row tapped. onCreateView inflates the layout, binds the views, attaches
 * click listeners and then loads the user. Without a network it reads a cached User from a
 * serialized file. With a network it requests the account using the stored token, copies the
 * fields into the existing user, redraws and rewrites the cache. All of this goes through the
 * static UserHelper.user, which getUserDate first replaces by constructing a UserHelper.
 * displayUserDate draws from UserHelper.user and runs on every resume, which also covers the
 * offline path, because onResume follows onCreateView.
 */
package com.torbedor.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.HasNetwork;
import com.torbedor.shejianmall.utils.MakeDialog;
import com.torbedor.shejianmall.utils.SerializableIOUtil;
import com.torbedor.user.activity.AttentionsActivity;
import com.torbedor.user.activity.EnvelopeActivity;
import com.torbedor.user.activity.JifenActivity;
import com.torbedor.user.activity.MembershipActivity;
import com.torbedor.user.activity.UserInfoActivity;
import com.torbedor.user.activity.WalletActivity;
import com.torbedor.user.setting.SettingsActivity;
import com.torbedor.web.api.UserLoader;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.io.File;

import org.json.JSONObject;

public class UserFragment extends Fragment{
	/**
	 * Holds the application context, used for the token lookup and the loader call.
	 */
	Context context;
	/**
	 * The avatar URL taken from the last successful account response.
	 */
	private String imageUrl;
	private LinearLayout user_money_layout;
	private LinearLayout user_envelope_layout;
	private LinearLayout user_integration_layout;
	private LinearLayout user_code_layout;
	private RelativeLayout user_membership_layout;
	private RelativeLayout user_attention_layout;
	private RelativeLayout layout_wode_setting; // 设置
	private RelativeLayout layout_nicheng; // 昵称
	private TextView nickname;
	private TextView user_money_tv;
	private TextView user_envelope_tv;
	private TextView phone;
	private ImageView user_avatar;
	/**
	 * Loading dialog, shown only while the online account request is pending.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.torbedor_fra_user, null);
		this.context = getActivity().getApplicationContext();
		// The dialog is built on the Activity rather than the stored application context, because
		// a dialog needs an activity window.
		dialog = MakeDialog.createLoadingDialog(getActivity());

		// Views must be bound before listeners are attached to them and before any callback calls
		// displayUserDate.
		initViews(view);
		setOncklick();
		getUserDate();
		return view;
	}

	private void initViews(View view) {
		layout_nicheng = (RelativeLayout) view.findViewById(R.id.layout_nicheng);
		user_code_layout = (LinearLayout) view.findViewById(R.id.user_code_layout);
		user_money_layout = (LinearLayout) view.findViewById(R.id.user_money_layout);
		user_money_tv = (TextView) view.findViewById(R.id.user_money_tv);

		user_membership_layout = (RelativeLayout) view.findViewById(R.id.user_membership_layout);
		user_envelope_layout = (LinearLayout) view.findViewById(R.id.user_envelope_layout);
		user_envelope_tv = (TextView) view.findViewById(R.id.user_envelope_tv);

		user_integration_layout = (LinearLayout) view.findViewById(R.id.user_integration_layout);
		user_attention_layout = (RelativeLayout) view.findViewById(R.id.user_attention_layout);

		layout_wode_setting = (RelativeLayout) view.findViewById(R.id.layout_wode_setting);
		nickname = (TextView) view.findViewById(R.id.text_wode_name);
		phone = (TextView) view.findViewById(R.id.text_wode_phone);

		user_avatar = (ImageView) view.findViewById(R.id.image_wode_touxiang);

	}

	private void setOncklick() {
		layout_nicheng.setOnClickListener(new listern());
		user_membership_layout.setOnClickListener(new listern());
		layout_wode_setting.setOnClickListener(new listern());
		user_money_layout.setOnClickListener(new listern());
		user_envelope_layout.setOnClickListener(new listern());
		user_integration_layout.setOnClickListener(new listern());
		user_attention_layout.setOnClickListener(new listern());
		user_code_layout.setOnClickListener(new listern());

	}

	private void getUserDate() {
		// resets UserHelper.user to a fresh User
		new UserHelper(context);
		// Offline, the cache is read; online, the server is asked and the cache is refreshed.
		boolean isNetworkAvailable = HasNetwork.isNetworkAvailable(getActivity());
		if (!isNetworkAvailable) {
			try {
				// Uses the same file name that the success callback writes, so an offline start
				// sees the last online result.
				File file = new File(SerializableIOUtil.dir, "userInfo.text");
				if (file.exists()) {
					// If the file is missing or reading throws, UserHelper.user stays the fresh
					// User created above, with an empty name and a coupon count of 0.
					UserHelper.user = (User) SerializableIOUtil.readObjectFromFile("userInfo.text");
				}
			} catch (Exception e) {
			}
		} else {
			// The isShowing check avoids calling show on a dialog that is already up.
			if (!dialog.isShowing()) {
				dialog.show();
			}

			String access_token = GetToken.getToken(context);
			String url = CL.BASEURL + CL.ACCOUNT;
			RequestParams params = new RequestParams();
			params.put("access_token", access_token);
			Log.i("UserFragment", "access_token" + access_token);
			UserLoader.getInfo(url, params, context, new CallBackHandler<User>() {
				@Override
				public void onSuccess(User t) {
					// Fields are copied into the existing UserHelper.user rather than replacing
					// it, so the changed flags, which the constructor set to false, are kept.
					String userName = t.getName();
					// The avatar arrives as a map, and only its "url" entry is used as the header
					// image.
					imageUrl = t.getAvatar().get("url");
					UserHelper.user.setName(userName);
					UserHelper.user.setGender(t.getGender());
					UserHelper.user.setLogin(t.getLogin());
					UserHelper.user.setHeaderUrl(imageUrl);
					UserHelper.user.setBalances_amount(t.getBalances_amount());
					UserHelper.user.setUser_coupons_count(t.getUser_coupons_count());

					// Redraws before writing the cache, so the page shows the new data even if the
					// write is slow.
					displayUserDate();

					SerializableIOUtil.writeObjectToFile(UserHelper.user, "userInfo.text");

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

				}

				@Override
				public void onFailure(JSONObject json) {
					// On failure only a log line is written and the dialog closed, so the page
					// keeps whatever onResume last drew from UserHelper.user.
					Log.i("UserFragment", "onFailure" + json.toString());
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * One listener class serves every row: it switches on the tapped view's id and starts the
	 * matching activity, and an id with no case does nothing.
	 */
	public class listern implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.layout_nicheng: // 昵称
				Intent i2 = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(i2);
				break;
			case R.id.user_money_layout:

				Intent i3 = new Intent(getActivity(), WalletActivity.class);
				startActivity(i3);
				break;
			case R.id.user_envelope_layout:
				Intent i4 = new Intent(getActivity(), EnvelopeActivity.class);
				startActivity(i4);
				break;
			case R.id.user_integration_layout:
				Intent i5 = new Intent(getActivity(), JifenActivity.class);
				startActivity(i5);
				break;
			case R.id.user_attention_layout:
				Intent i6 = new Intent(getActivity(), AttentionsActivity.class);
				startActivity(i6);
				break;
			case R.id.user_membership_layout:
				Intent i7 = new Intent(getActivity(), MembershipActivity.class);
				startActivity(i7);
				break;
			case R.id.layout_wode_setting: // 设置
				Intent i = new Intent(getActivity(), SettingsActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Fills every profile view from UserHelper.user, so it can be called any time after initViews.
	 */
	protected void displayUserDate() {
		String imgUrl = UserHelper.user.getHeaderUrl();
		if (UserHelper.user.getAvatarChaged()) {
			imgUrl = "file://" + UserHelper.user.getHeaderUrl();
		}
		ImageLoader.getInstance().displayImage(imgUrl, user_avatar, DownImage.myOptions(R.drawable.good_new));
		// A null or empty name is replaced by a fixed placeholder nickname.
		nickname.setText(TextUtils.isEmpty(UserHelper.user.getName()) ? "么么哒" : UserHelper.user.getName());
		phone.setText(UserHelper.user.getLogin());
		// The numbers are concatenated with "" so setText gets a String; an int passed straight to
		// setText would be taken as a string resource id.
		user_money_tv.setText(UserHelper.user.getBalances_amount() + "");
		user_envelope_tv.setText(UserHelper.user.getUser_coupons_count() + "");
	}
	@Override
	public void onResume() {
		super.onResume();
		displayUserDate();
	}
}
