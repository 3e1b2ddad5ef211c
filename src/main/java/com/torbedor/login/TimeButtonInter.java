/*
 * Implemented by ForgetPassword, which reads its input field, and by MessageVerify, which returns
 * its intent extra.
 */
package com.torbedor.login;

/**
 * 获取手机号的接口,用在获取验证码按钮中
 *
 */
public interface TimeButtonInter {

	public  String getUserNumber();
}
