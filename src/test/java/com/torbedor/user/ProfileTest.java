/*
 * Checks the profile tab of `MainActivity` and the screens it opens. Online, the tab shows the
 * server's user; offline, it shows what was cached in "userInfo.text". Edits are held on
 * `UserHelper.user` with change flags, and those flags decide which fields a save sends. Camera
 * and gallery results are fed in through Robolectric's activity results, with `MediaScanner`
 * answering the media provider's call.
 */
package com.torbedor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import com.torbedor.AppTest;
import com.torbedor.login.ResetPassword;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.user.activity.AttentionsActivity;
import com.torbedor.user.activity.EnvelopeActivity;
import com.torbedor.user.activity.JifenActivity;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.user.activity.MembershipActivity;
import com.torbedor.user.activity.PhoneActivity;
import com.torbedor.user.info.GenderActivity;
import com.torbedor.user.info.NicknameActivity;
import com.torbedor.user.activity.UserInfoActivity;
import com.torbedor.user.activity.WalletActivity;
import com.torbedor.user.setting.SettingsActivity;
import com.torbedor.web.util.CL;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile tab online and offline, its rows, and the settings screen. */
public class ProfileTest extends AppTest {

	/**
	 * Opens the main screen, taps the user tab, and confirms that the fragment in R.id.top is a
	 * `UserFragment` before any of its views are read.
	 */
	private MainActivity openProfileTab() {
		MainActivity main = start(MainActivity.class, null);
		settle();
		main.findViewById(R.id.fra_user).performClick();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.top) instanceof UserFragment);
		return main;
	}

	@Test
	public void profileTabShowsServerUserAndEachRowOpensItsScreen() throws Exception {
		login();
		MainActivity main = openProfileTab();
		String shown = texts(main.findViewById(R.id.top));
		// The seed user's name and number appear together, with the balance 50.0 and a count of 3
		// elsewhere in the tab.
		assertTrue(shown, shown.contains("小明|" + MOBILE + "|"));
		assertTrue(shown, shown.contains("50.0|") && shown.contains("|3|"));
		// `rows` and `screens` are parallel arrays; a null screen means tapping that row starts
		// nothing.
		int[] rows = { R.id.layout_nicheng, R.id.user_money_layout, R.id.user_envelope_layout, R.id.user_integration_layout,
				R.id.user_attention_layout, R.id.user_membership_layout, R.id.layout_wode_setting, R.id.user_code_layout };
		Class<?>[] screens = { UserInfoActivity.class, WalletActivity.class, EnvelopeActivity.class, JifenActivity.class,
				AttentionsActivity.class, MembershipActivity.class, SettingsActivity.class, null };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = nextStarted();
			if (screens[i] == null) assertEquals(null, next);
			else assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	/**
	 * After one online load has written "userInfo.text", the network and the server are switched
	 * off. Leaving the tab and coming back loads it again, and it still shows the cached user.
	 */
	@Test
	public void offlineProfileTabShowsCachedUser() throws Exception {
		login();
		MainActivity main = openProfileTab();
		assertTrue(new File(app.getFilesDir(), "userInfo.text").exists());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		server.stop();
		main.findViewById(R.id.fra_shopping).performClick();
		settle();
		main.findViewById(R.id.fra_user).performClick();
		settle();
		// The network comes back only after the reload, so the texts read below come from the
		// offline load.
		shadowOf(cm).setActiveNetworkInfo(net);
		String shown = texts(main.findViewById(R.id.top));
		assertTrue(shown, shown.contains("小明|" + MOBILE + "|") && shown.contains("50.0|"));
		server = stubserver.StubServer.start(0); // for the @After
	}

	@Test
	public void settingsChangePasswordThenLogOut() throws Exception {
		login();
		SettingsActivity s = start(SettingsActivity.class, null);
		s.findViewById(R.id.settings_password_layout).performClick();
		Intent change = nextStarted();
		// From settings, the reset screen is opened with "reset_token" set to "no".
		assertEquals("no", change.getStringExtra("reset_token"));
		ResetPassword r = start(ResetPassword.class, change);
		r.findViewById(R.id.chonghzi_button_tijiao).performClick();
		// An empty password is refused locally, before anything is sent.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.chongzhi_edit_userpsw)).setText("changed9");
		r.findViewById(R.id.chonghzi_button_tijiao).performClick();
		settle();
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		// `logsIn` asks the server directly, so this shows the change reached the server.
		assertFalse(logsIn("123456"));
		assertTrue(logsIn("changed9"));

		// An empty cache file is created here so that logout's deleting it can be seen.
		File cache = new File(app.getFilesDir(), "userInfo.text");
		cache.createNewFile();
		s.findViewById(R.id.settings_logout_btn).performClick();
		assertFalse(app.getSharedPreferences("token_info", Context.MODE_PRIVATE).contains("access_token"));
		assertFalse(cache.exists());
		// Logout leaves no access token, deletes the cache, returns to the main screen with
		// CLEAR_TOP, and finishes settings.
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(s.isFinishing());
	}

	/**
	 * Nickname, gender and avatar are edited through their screens. The info screen shows the
	 * edits on resume, and one save sends all three to the server and clears the change flags.
	 */
	@Test
	public void userInfoEditsAreSavedOnTheServer() throws Exception {
		String token = login();
		MainActivity main = openProfileTab();
		main.findViewById(R.id.layout_nicheng).performClick();
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, nextStarted()).setup();
		UserInfoActivity info = c.get();
		assertEquals("男", text(info, R.id.text_ziliao_sex)); // the server's "1"
		assertEquals("小明", text(info, R.id.ziliao_nicheng));

		info.findViewById(R.id.layout_ziliao_nicheng).performClick();
		NicknameActivity nick = start(NicknameActivity.class, nextStarted());
		assertEquals("小明", text(nick, R.id.edit_nickname));
		((EditText) nick.findViewById(R.id.edit_nickname)).setText("阿明 ");
		nick.findViewById(R.id.nickname_done).performClick();
		info.findViewById(R.id.layout_ziliao_sex).performClick();
		GenderActivity gender = start(GenderActivity.class, nextStarted());
		assertEquals(View.VISIBLE, gender.findViewById(R.id.img_nan).getVisibility());
		gender.findViewById(R.id.check_nv).performClick();
		gender.findViewById(R.id.text_sex_wancheng).performClick();
		info.findViewById(R.id.text_ziliao_phone).performClick();
		PhoneActivity phone = start(PhoneActivity.class, nextStarted());
		assertEquals(MOBILE, text(phone, R.id.edit_haoma));
		phone.findViewById(R.id.text_phone_wancheng).performClick();
		assertTrue(phone.isFinishing());
		// Pausing and resuming the info screen makes it show the edits held on `UserHelper.user`.
		c.pause().resume();
		assertEquals("女", text(info, R.id.text_ziliao_sex));
		assertEquals("阿明", text(info, R.id.ziliao_nicheng));

		// camera photo -> crop -> the cropped bitmap is saved and sent as a file
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.layout_touxiang).performClick();
		// Item 1 of the photo dialog is the camera; its result is sent to the crop with the
		// "head.jpg" file as data.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// A 150×150 red bitmap comes back as the crop's "data" extra, which sets the avatar change
		// flag.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(UserHelper.user.getAvatarChaged());

		info.findViewById(R.id.ziliao_save).performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = get("account", token);
		assertEquals("阿明", u.getString("name"));
		// Choosing 女 is stored on the server as gender "0", and the avatar URL contains
		// "/avatars/".
		assertEquals("0", u.getString("gender"));
		String avatar = u.getJSONObject("avatar").getString("url");
		assertTrue(avatar, avatar.contains("/avatars/"));
		assertFalse(UserHelper.user.getAvatarChaged() || UserHelper.user.getNameChaged() || UserHelper.user.getGenderChaged());
	}

	/**
	 * Only fields whose change flag is set are sent: a name set without its flag stays unchanged
	 * on the server. A gallery pick also goes to the crop, and a cancelled crop leaves the avatar
	 * flag unset.
	 */
	@Test
	public void changeFlagsDecideWhatIsSent() throws Exception {
		login();
		openProfileTab();
		UserHelper.user.setGenderChaged(true);
		UserHelper.user.setGender("0");
		// a gallery pick goes to the crop too; a cancelled crop changes nothing
		UserInfoActivity info = start(UserInfoActivity.class, null);
		info.findViewById(R.id.layout_touxiang).performClick();
		// Item 0 of the photo dialog is the gallery pick, and the crop is started on the Uri that
		// was picked.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertFalse(UserHelper.user.getAvatarChaged());
		// saving with only the gender changed leaves the server's name alone
		UserHelper.user.setName("别的名字");
		info.findViewById(R.id.ziliao_save).performClick();
		settle();
		JSONObject u = get("account", GetToken.getToken(app));
		assertEquals("小明", u.getString("name"));
		assertEquals("0", u.getString("gender"));
	}

	/** The device's media provider, which scans the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable("uri", Uri.parse("content://media/external/images/media/8"));
			return b;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject get(String path, String token) throws Exception {
		return new JSONObject(call("GET", path + "?access_token=" + token, null));
	}

	/** Whether the server takes a password login of the seed user. */
	private static boolean logsIn(String password) throws Exception {
		// This is a password grant with the app's client id and secret; any IOException from
		// `call` counts as a refused login.
		try {
			call("POST", CL.OAUTH, "grant_type=password&login=" + MOBILE + "&password=" + password + "&client_id=" + CL.CLIENTID
					+ "&client_secret=" + CL.CLIENTSECTET);
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
