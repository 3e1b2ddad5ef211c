/*
 * Exchanges a refresh token for new OAuth tokens by posting a refresh_token grant with the client
 * credentials. On success, the new access and refresh tokens, the creation time and the lifetime
 * replace the stored ones in the private token_info preferences. On failure only a toast appears,
 * and the stored values stay as they were.
 */
package com.torbedor.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.api.UserLogin;
import com.torbedor.web.modle.OauthToken;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class RefreshOuth {

	public static void refreshOuth(final Context context, String refresh_token) {
		String url = CL.BASEURL+CL.OAUTH;
		//封装参数
		RequestParams params=new RequestParams();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refresh_token);
		params.put("client_id", CL.CLIENTID);
		params.put("client_secret", CL.CLIENTSECTET);
		
		UserLogin.login(url, params, new CallBackHandler<OauthToken>() {

			@Override
			public void onSuccess(OauthToken t) {
				//保存登录信息，就相当于一个会话
				SharedPreferences preferences = context.getSharedPreferences(
						"token_info", Context.MODE_PRIVATE);//share对象
				// All four values go into one editor and are committed together, so the access and
				// refresh tokens are replaced as a pair.
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("access_token", t.getAccess_token());
				editor.putString("refresh_token", t.getRefresh_token());
				editor.putLong("created_at", t.getCreated_at());
				editor.putLong("expires_in", t.getExpires_in());
				// commit writes synchronously, and its boolean result is not checked.
				editor.commit();
				Log.i("refreshOuth", "onSuccess");
			}

			@Override
			public void onFailure(JSONObject json) {
				Toast.makeText(context, "刷新token失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
