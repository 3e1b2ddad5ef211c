package com.torbedor.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks whether to update (without a "later" choice when the update is required), downloads the
 * package at the given URL into the app's external cache (or its cache) with a progress dialog,
 * then hands the file to the installer with an ACTION_VIEW intent.
 */
public class UpdateManager {
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private volatile boolean interceptFlag;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo(final String url, final boolean require) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(require ? "有新版本需要更新，请下载安装" : "有最新的软件包，快下载吧~");
		builder.setCancelable(!require);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(url, require);
			}
		});
		if (!require) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void showDownloadDialog(String url, boolean require) {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		mProgress.setPadding(pad, pad, pad, pad);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载更新");
		builder.setView(mProgress);
		builder.setCancelable(false);
		if (!require) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					interceptFlag = true;
				}
			});
		}
		downloadDialog = builder.create();
		downloadDialog.show();
		download(url);
	}

	private void download(final String apkUrl) {
		File dir = mContext.getExternalCacheDir();
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		final File apkFile = new File(dir, "shejianmall_update.apk");
		interceptFlag = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int numread;
					while (!interceptFlag && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							final int progress = (int) (count * 100L / length);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					ok = !interceptFlag;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (downloadDialog.isShowing()) {
							downloadDialog.dismiss();
						}
						if (done) {
							installApk(apkFile);
						} else if (!interceptFlag) {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
