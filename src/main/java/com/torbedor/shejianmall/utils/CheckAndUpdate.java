/*
 * Fetches the latest published version and compares it with this install's version code. Only when
 * the installed code is lower does it pass the download URL and the required flag to
 * UpdateManager, which takes over from there. A failed request does nothing.
 */
package com.torbedor.shejianmall.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.loopj.android.http.RequestParams;
import com.torbedor.update.UpdateManager;
import com.torbedor.web.api.LatestLoader;
import com.torbedor.web.modle.Update;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

public class CheckAndUpdate {
	public static void checkUpdate(final Context context) {
		// The current time in milliseconds is appended to the URL, so each request is distinct and
		// no cached reply is reused.
		String url = CL.UPDATE + System.currentTimeMillis();
		RequestParams params = new RequestParams();
		// Read before the request and kept final so the callback can compare against it.
		final int code = getVersionCode(context);
		LatestLoader.getInfo(url, params, new CallBackHandler<Update>() {
			@Override
			public void onSuccess(Update obj) {
				int latest = obj.getLatest();
				String url = obj.getUrl();
				boolean requre = obj.isRequire();
				LogUtil.i("CheckAndUpdate", "code" + code + ";" + "latest"
						+ latest);
				// Example: installed 12 and latest 13 start the update flow; equal values do
				// nothing.
				if (code < latest) {
					UpdateManager mUpdateManager = new UpdateManager(context);
					mUpdateManager.checkUpdateInfo(url, requre);
				}
			}

			@Override
			public void onFailure(JSONObject failmsg) {
			}
		});
	}

	/**
	 * Falls back to 0 if the package is not found, so any latest value above 0 then triggers an
	 * update.
	 */
	private static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();

		try {
			versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
