/*
 * Image helpers. myOptions builds display options that show one placeholder drawable while loading
 * and on failure, cache in memory and on disk, and decode as RGB_565 at two bytes per pixel.
 * setPicToView saves a bitmap as a full-quality JPEG in a userHead folder on external storage.
 */
package com.torbedor.shejianmall.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;

public class DownImage {
	public static DisplayImageOptions myOptions(int img) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(img) // 设置图片在下载期间显示的图片
				.showImageOnFail(img) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
		return options;
	}

	public static void setPicToView(Bitmap bitmap, String name) {
		String headDir = Environment.getExternalStorageDirectory() + "/userHead/";
		String Sdstatus = Environment.getExternalStorageState();
		// Nothing is written unless external storage is mounted. The name is used as given, so the
		// caller supplies any extension.
		if (Sdstatus.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;

			File file = new File(headDir);
			file.mkdirs();
			String fileName = headDir + name;
			try {
				out = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
