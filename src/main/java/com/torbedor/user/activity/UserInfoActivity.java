/*
 * Profile screen that shows the shared UserHelper.user record and lets the user change avatar,
 * nickname, gender, phone and addresses. Nickname, gender, phone and address edits open other
 * activities with the current text as extras, and onResume re-reads UserHelper.user so their
 * changes show on return. Avatar changes chain activity results: gallery pick (1) and camera (2)
 * both feed cropPhoto, whose result (3) is saved, recorded on the user and flagged as changed.
 * updateUser posts the profile only when the avatar, gender or name flag is set, and clears the
 * flags on success.
 */
package com.torbedor.user.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.DownImage;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.shejianmall.utils.LogUtil;
import com.torbedor.user.UserHelper;
import com.torbedor.user.info.AllAdressActivity;
import com.torbedor.user.info.GenderActivity;
import com.torbedor.user.info.NicknameActivity;
import com.torbedor.web.api.UserUpdateLoader;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private Bitmap UserHeadBit;
	Context context;
	private static final String USET_HEAD_PATH = Environment.getExternalStorageDirectory() + "/userHead/";
	private TextView text_nicheng;
	private TextView text_ziliao_sex;
	private TextView text_ziliao_phone;
	private ImageView ziliao_touxiang;
	private ImageView mBg;
	/**
	 * When true, the next crop result is shown in mBg and the flag resets; when false, the result
	 * becomes the new avatar.
	 */
	private boolean theme;
	private String usersex;
	private String nickname;
	private String sextext;
	private LinearLayout ziliao_fanhui;
	private RelativeLayout touxiang, nicheng, sex, adress;
	// 时间
	private String timename;
	// 头像
	private String ImgName;
	private TextView ziliao_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_data);
		context = getApplicationContext();
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		// The name is computed once per creation as a 14-digit yyyyMMddHHmmss timestamp plus
		// ".jpg". Every avatar cropped during one visit therefore reuses the same file name.
		timename = dfs.format(curDate) + ".jpg";
		init();
	}

	private void init() {
		touxiang = (RelativeLayout) findViewById(R.id.layout_touxiang);
		touxiang.setOnClickListener(this);
		ziliao_touxiang = (ImageView) findViewById(R.id.image_ziliao_touxiang);
		nicheng = (RelativeLayout) findViewById(R.id.layout_ziliao_nicheng);
		nicheng.setOnClickListener(this);
		text_nicheng = (TextView) findViewById(R.id.ziliao_nicheng);
		sex = (RelativeLayout) findViewById(R.id.layout_ziliao_sex);
		sex.setOnClickListener(this);
		text_ziliao_sex = (TextView) findViewById(R.id.text_ziliao_sex);
		text_ziliao_phone = (TextView) findViewById(R.id.text_ziliao_phone);
		text_ziliao_phone.setOnClickListener(this);
		adress = (RelativeLayout) findViewById(R.id.layout_ziliao_adress);
		adress.setOnClickListener(this);
		ziliao_save = (TextView) findViewById(R.id.ziliao_save);
		ziliao_save.setOnClickListener(this);
		ziliao_fanhui = (LinearLayout) findViewById(R.id.data_back_layout);
		ziliao_fanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_back_layout:
			finish();
			break;
		case R.id.ziliao_save:
			updateUser();
			// updateUser only starts an asynchronous request and returns, so finishing right away
			// does not wait for it; its toasts use the application context, which outlives this
			// activity.
			finish();
			break;

		case R.id.layout_touxiang:
			showDialogHead("设置图像");
			break;

		case R.id.layout_ziliao_nicheng: // 昵称
			Intent intent1 = new Intent(this, NicknameActivity.class);
			// The nickname is read at click time so the editor opens with whatever the label
			// currently shows.
			nickname = text_nicheng.getText().toString().trim();
			intent1.putExtra("nickname", nickname);
			startActivity(intent1);
			break;

		case R.id.layout_ziliao_sex: // 性别
			sextext = text_ziliao_sex.getText().toString().trim();
			Intent intent2 = new Intent(this, GenderActivity.class);
			intent2.putExtra("sextext", sextext);
			startActivity(intent2);
			break;

		case R.id.text_ziliao_phone: // 手机号
			Intent intent3 = new Intent(this, PhoneActivity.class);
			intent3.putExtra("phonetext", text_ziliao_phone.getText().toString().trim());
			startActivity(intent3);
			break;

		case R.id.layout_ziliao_adress: // 地址
			Intent intent4 = new Intent(this, AllAdressActivity.class);
			startActivity(intent4);
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the gallery pick; the returned content URI goes straight to the
		// cropper.
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());// 裁剪图片
			}
			break;
		// Request code 2 is the camera; showDialogHead told the camera to write head.jpg at the
		// external storage root, so the photo is read from that file rather than from data.
		case 2:
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪图片
			}
			break;
		// Request code 3 is the crop result; because cropPhoto set return-data, the cropped bitmap
		// arrives in the "data" extra.
		case 3:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (theme) {
					Bitmap b = extras.getParcelable("data");
					if (b != null) {
						mBg.setImageBitmap(b);
					}
					theme = false;
				} else {
					UserHeadBit = extras.getParcelable("data");
					if (UserHeadBit != null) {
						ImgName = USET_HEAD_PATH + timename;
						DownImage.setPicToView(UserHeadBit, timename);
						UserHelper.user.setHeaderUrl(ImgName);
						ImageLoader
								.getInstance()
								.displayImage(
										"file://" + ImgName,
										ziliao_touxiang,
										DownImage
												.myOptions(R.drawable.good_new));
						UserHelper.user.setAvatarChaged(true);
					}
				}
			}

			break;
		}
	}

	/**
	 * 裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		// Uses the platform crop action with a 1:1 aspect and a 150x150 output. The bitmap comes
		// back inline rather than as a file and is handled under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * The index of each entry is the which value in showDialogHead: 0 opens the gallery, 1 the
	 * camera.
	 */
	private static final String[] ITEMS_HEAD = { "选择本地图片", "拍照" };

	private void showDialogHead(String text) {
		new AlertDialog.Builder(this)
				.setTitle(text)
				.setItems(ITEMS_HEAD, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent1 = new Intent(Intent.ACTION_PICK,
									null);
							intent1.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent1, 1);
							break;

						case 1:
							Intent intent2 = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent2.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"head.jpg")));
							startActivityForResult(intent2, 2);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).show();
	}

	public void updateUser() {
		// Nothing is sent unless the avatar, gender or name flag is set, so leaving the screen
		// with an untouched profile makes no request.
		if (UserHelper.user.getAvatarChaged()||UserHelper.user.getGenderChaged()||UserHelper.user.getNameChaged()) {
			Toast.makeText(context, "后台正在提交您的修改！", Toast.LENGTH_SHORT).show();
			String url = CL.BASEURL + CL.ACCOUNT;
			// UserHelper.UserInfoRarams supplies the profile fields; the access token is added on
			// top before posting.
			RequestParams params = UserHelper.UserInfoRarams(context);
			params.put("access_token", GetToken.getToken(context));
			LogUtil.i("ZiliaoActivity", "params" + params);
			UserUpdateLoader.update(url, params, context,
					new CallBackHandler<User>() {
						@Override
						public void onSuccess(User t) {
							Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
									.show();
							// The flags are cleared only on success, so after a failure the
							// changes stay pending and are sent again by the next save or back
							// press.
							UserHelper.user.setAvatarChaged(false);
							UserHelper.user.setGenderChaged(false);
							UserHelper.user.setNameChaged(false);
						}

						@Override
						public void onFailure(JSONObject json) {
							LogUtil.i("ZiliaoActivity", "onFailure"
									+ json.toString());
							Toast.makeText(context, GetMessage.getMessage(json),
									Toast.LENGTH_SHORT).show();

						}
					});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
	}

	private void showUserInfo() {
		text_nicheng.setText(UserHelper.user.getName());
		String imgUrl = UserHelper.user.getHeaderUrl();
		if (UserHelper.user.getAvatarChaged()) {
			imgUrl = "file://" + UserHelper.user.getHeaderUrl();
		}
		ImageLoader.getInstance().displayImage(imgUrl, ziliao_touxiang,
				DownImage.myOptions(R.drawable.good_new));
		String gender = UserHelper.user.getGender();
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equals("0")) {
				usersex = "女";
			} else {
				usersex = "男";
			}
			text_ziliao_sex.setText(usersex);
		}
		text_ziliao_phone.setText(UserHelper.user.getLogin());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so default handling does not run. finish() only schedules the
		// close, so updateUser still runs afterwards and sends any pending changes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			updateUser();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
