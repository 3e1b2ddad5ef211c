/*
 * Keeps the current user as one static User shared between screens and builds the parameters for
 * saving profile edits. The constructor replaces that user with a fresh one whose three changed
 * flags are false and whose coupon count is 0. UserInfoRarams always adds the access token, and
 * adds name, avatar or gender only when that field's flag is true.
 */
package com.torbedor.user;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.web.modle.User;

import java.io.File;
import java.io.FileNotFoundException;

public class UserHelper {
	public static User user;
	Context context;

	public UserHelper(Context context) {
		this.context = context;
		user = new User();
		user.setNameChaged(false);
		user.setGenderChaged(false);
		user.setAvatarChaged(false);
		user.setUser_coupons_count(0);

	}

	public static RequestParams UserInfoRarams(Context context) {
		RequestParams params = new RequestParams();
		params.put("access_token", GetToken.getToken(context));

		// The flags are Boolean objects, so null is checked first and counts as unchanged.
		if (user.getNameChaged() != null && user.getNameChaged() == true) {
			params.put("user[name]", user.getName());
		}
		if (user.getAvatarChaged() != null && user.getAvatarChaged() == true) {
			// When the avatar has changed, the header URL is a local path; it is uploaded as
			// image/jpeg, and if the file is missing the error is printed and the avatar is left
			// out.
			File file = new File(user.getHeaderUrl());
			try {
				params.put("user[avatar]", file, "image/jpeg");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		if (user.getGenderChaged() != null && user.getGenderChaged() == true) {
			params.put("user[gender]", user.getGender());
		}
		return params;
	}
}
