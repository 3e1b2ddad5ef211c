/*
 * Walks login, registration and password recovery through their screens against the stub server.
 * Tokens are checked in the "token_info" preferences, and SMS codes are read from the server's
 * record of sent codes. The code buttons count down on the main looper, so the tests move fake
 * time forward with `idleFor` to follow the countdown through recreation and to its end.
 */
package com.torbedor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.AppTest;
import com.torbedor.login.ForgetPassword;
import com.torbedor.login.MessageVerify;
import com.torbedor.login.ResetPassword;
import com.torbedor.registlogoin.RegistAndLogoinActivity;
import com.torbedor.registlogoin.RegistVerify;
import com.torbedor.shejianmall.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, register, forgot password, and the countdown of the code buttons. */
public class LoginTest extends AppTest {

	/**
	 * The preferences file where a successful login leaves "access_token" and "refresh_token".
	 */
	private SharedPreferences tokens() {
		return app.getSharedPreferences("token_info", Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Clears toasts before the click, so the text returned belongs to this attempt only.
	 */
	private String tryLogin(RegistAndLogoinActivity a, String num, String psw) {
		type(a, R.id.denglu_edit_usernum, num);
		type(a, R.id.denglu_edit_userpsw, psw);
		ShadowToast.reset();
		click(a, R.id.denglu_button_denglu);
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A good login stores both tokens and closes the screen. It still stores them when the screen
	 * is destroyed before the answer arrives.
	 */
	@Test
	public void loginStoresBothTokensAndCloses() {
		RegistAndLogoinActivity a = start(RegistAndLogoinActivity.class, null);
		tryLogin(a, MOBILE, PASSWORD);
		assertFalse(tokens().getString("access_token", "").isEmpty());
		assertFalse(tokens().getString("refresh_token", "").isEmpty());
		assertTrue(a.isFinishing());

		// The tokens are cleared first, so the check after `settle` shows that the answer handled
		// after destroy wrote them again.
		tokens().edit().clear().commit(); // the screen is gone before the answer comes
		ActivityController<RegistAndLogoinActivity> c = Robolectric.buildActivity(RegistAndLogoinActivity.class).setup();
		type(c.get(), R.id.denglu_edit_usernum, MOBILE);
		type(c.get(), R.id.denglu_edit_userpsw, PASSWORD);
		click(c.get(), R.id.denglu_button_denglu);
		c.pause().stop().destroy();
		settle();
		assertFalse(tokens().getString("access_token", "").isEmpty());
	}

	/**
	 * The checks run in a fixed order: network first (empty fields still get the network toast),
	 * then empty number, empty password, number format, and wrong password. No attempt stores a
	 * token or closes the screen.
	 */
	@Test
	public void loginChecksRunInOrderAndStoreNothing() {
		RegistAndLogoinActivity a = start(RegistAndLogoinActivity.class, null);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// The active network is saved here and put back afterwards, so the later attempts pass the
		// network check.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("亲，您没开网哦", tryLogin(a, "", ""));
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals("手机号不能为空", tryLogin(a, "", ""));
		assertEquals("密码不能为空", tryLogin(a, "123", ""));
		// mainland numbers: 11 digits, 1 then 3-9
		assertEquals("手机号错误", tryLogin(a, "12800138000", PASSWORD));
		assertEquals("密码有误，请重新输入", tryLogin(a, MOBILE, "654321"));
		assertEquals("", tokens().getString("access_token", ""));
		assertFalse(a.isFinishing());
	}

	/**
	 * Registers with the number and password, then confirms with the SMS code. A code sent before
	 * a resend is refused; the newest code logs in and closes both screens.
	 */
	@Test
	public void registerWithSmsCodeLogsInAndClosesBothScreens() {
		String mobile = "13912345678";
		RegistAndLogoinActivity a = start(RegistAndLogoinActivity.class, null);
		// Switches the screen to its register form; idling the looper lets the switch finish
		// before the fields are typed into.
		click(a, R.id.swicth_tv);
		shadowOf(Looper.getMainLooper()).idle();
		type(a, R.id.regist_edit_usernum, mobile);
		type(a, R.id.regist_edit_userpsw, "abcdef");
		click(a, R.id.regist_button_comit);
		settle();
		// The first code is saved before the resend so that it can be tried and refused
		// afterwards.
		String first = server.lastSmsCode(mobile);
		ActivityController<RegistVerify> vc = Robolectric.buildActivity(RegistVerify.class, nextStarted()).setup();
		click(vc.get(), R.id.resend_code_btn);
		settle();
		assertEquals("已重新发送一条验证消息，请注意查收", ShadowToast.getTextOfLatestToast());
		// The resend started a countdown, and the recreated screen still shows the button as
		// disabled.
		vc.recreate(); // the countdown goes on in the recreated screen
		RegistVerify v = vc.get();
		assertFalse(v.findViewById(R.id.resend_code_btn).isEnabled());
		type(v, R.id.regist_edit_code, first);
		click(v, R.id.regist_button_commit);
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(v, R.id.regist_edit_code, server.lastSmsCode(mobile));
		click(v, R.id.regist_button_commit);
		// `waitFor` repeats its check until the verify screen finishes; the login screen must
		// finish with it.
		waitFor(() -> v.isFinishing());
		assertTrue(a.isFinishing());
		assertFalse(tokens().getString("access_token", "").isEmpty());
	}

	/**
	 * Recovers the password through an SMS code, resending it once the countdown ends, then sets a
	 * new password. After that, the old password is refused and the new one logs in.
	 */
	@Test
	public void forgotPasswordResetThenLoginWithNewPassword() {
		RegistAndLogoinActivity a = start(RegistAndLogoinActivity.class, null);
		click(a, R.id.forget_tv);
		ActivityController<ForgetPassword> fc = Robolectric.buildActivity(ForgetPassword.class, nextStarted()).setup();
		type(fc.get(), R.id.zhaohui_edit_usernum, MOBILE);
		click(fc.get(), R.id.get_code_btn);
		settle();
		assertTrue(fc.get().isFinishing());
		// the countdown goes on in the next screen, created before this one is destroyed; resend once it is over
		MessageVerify v = start(MessageVerify.class, nextStarted());
		fc.pause().stop().destroy();
		Button resend = (Button) v.findViewById(R.id.resend_code_btn);
		assertFalse(resend.isEnabled());
		String first = server.lastSmsCode(MOBILE);
		// The countdown lasts 60 seconds, so 61 seconds of fake time end it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		resend.performClick();
		settle();
		assertEquals("已重新发送一条验证消息，请注意查收", ShadowToast.getTextOfLatestToast());
		// The resend produced a new code, and only that newest code is typed in.
		assertNotEquals(first, server.lastSmsCode(MOBILE));
		type(v, R.id.chongzhi_edit_userpsw, server.lastSmsCode(MOBILE));
		click(v, R.id.chonghzi_button_tijiao);
		settle();
		Intent toReset = nextStarted();
		assertEquals(ResetPassword.class.getName(), toReset.getComponent().getClassName());
		ResetPassword r = start(ResetPassword.class, toReset);
		// "abcd" has 4 characters, below the minimum of 6, so the reset is refused.
		type(r, R.id.chongzhi_edit_userpsw, "abcd");
		click(r, R.id.chonghzi_button_tijiao);
		settle();
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		type(r, R.id.chongzhi_edit_userpsw, "newpass1");
		click(r, R.id.chonghzi_button_tijiao);
		settle();
		assertEquals("您的密码已重置，请登陆", ShadowToast.getTextOfLatestToast());
		assertEquals("密码有误，请重新输入", tryLogin(a, MOBILE, PASSWORD));
		tryLogin(a, MOBILE, "newpass1");
		assertTrue(a.isFinishing());
	}

	/**
	 * The countdown does not start for an empty number, and it runs for 60 s even when the number
	 * is not registered. Its label and disabled state carry across recreation, and at the end the
	 * button is enabled again with its first label.
	 */
	@Test
	public void codeCountdownSurvivesRecreationAndEnds() {
		ActivityController<ForgetPassword> c = Robolectric.buildActivity(ForgetPassword.class).setup();
		Button b = (Button) c.get().findViewById(R.id.get_code_btn);
		b.performClick(); // empty number: no countdown
		assertTrue(b.isEnabled());
		type(c.get(), R.id.zhaohui_edit_usernum, "13911112222");
		b.performClick();
		settle();
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isEnabled());
		// 20.5 s into a 60 s countdown, the label reads 40 or 41 seconds left, depending on how
		// the ticks fall.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
		String shown = b.getText().toString();
		assertTrue(shown, shown.matches("(40|41)秒后重新获取"));
		c.recreate();
		TextView nb = (TextView) c.get().findViewById(R.id.get_code_btn);
		assertFalse(nb.isEnabled());
		assertEquals(shown, nb.getText().toString());
		// 38 s more makes 58.5 s in total, still disabled; 3 s after that, 61.5 s, the countdown
		// has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(38));
		assertFalse(nb.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(nb.isEnabled());
		assertEquals("获取验证码", nb.getText().toString());
	}
}
