package com.torbedor.shejianmall.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;

public class DownImage {
	public static DisplayImageOptions myOptions(int img) {
		// The same drawable shows while loading and on failure; RGB_565 uses 2 bytes per pixel and
		// has no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(img) // 设置图片在下载期间显示的图片
				.showImageOnFail(img) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
		return options;
	}

	public static void setPicToView(Bitmap mBitmap, String name) {
		// Written only when external storage is mounted; otherwise nothing is saved.
		String USET_HEAD_PATH = Environment.getExternalStorageDirectory() + "/userHead/";
		String Sdstatus = Environment.getExternalStorageState();
		if (Sdstatus.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream b = null;

			File file = new File(USET_HEAD_PATH);
			file.mkdirs();
			String fileName = USET_HEAD_PATH + name;
			try {
				b = new FileOutputStream(fileName);
				// JPEG at quality 100; a file of the same name is overwritten.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					b.flush();
					b.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
