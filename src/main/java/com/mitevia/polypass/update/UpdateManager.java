/*
 * Runs an in-app upgrade. checkUpdateInfo shows the prompt, its confirm button opens the progress
 * dialog, and that starts a background download thread. The thread writes the package and reports
 * through mHandler, which updates progress, installs on success or shows a toast on failure. In
 * mandatory mode a failure shows the prompt again, so the upgrade cannot be skipped. progress,
 * apkFile and interceptFlag are shared between the UI thread and the download thread.
 */
package com.mitevia.polypass.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：UpdateManager
 *
 * 功能说明：版本升级：提示有新版本（强制升级时只能更新，不能取消），下载安装包并显示进度，
 * 下载完成后打开安装界面。安装包存到外部存储（未挂载时存到应用的文件目录）
 *
 */
public class UpdateManager {
	/** 强制升级 */
	private static final int MODE_MANDATORY = 1;

	/**
	 * Message codes sent from the download thread to mHandler; they only need to differ from one
	 * another.
	 */
	private static final int DOWN_UPDATE = 1;// 下载进度
	private static final int DOWN_OVER = 2;// 下载完成
	private static final int DOWN_FAIL = 3;// 下载失败

	private Context mContext;
	private String apkUrl;
	private int mode;
	private String apkName;
	/**
	 * Set by the download thread before DOWN_OVER is sent, so installApk reads the file that was
	 * just written.
	 */
	private File apkFile;
	private ProgressDialog downloadDialog;
	/**
	 * Written by the download thread and read by the handler when DOWN_UPDATE arrives; it holds a
	 * percentage from 0 to 100.
	 */
	private int progress;
	/** 用户取消下载 */
	private boolean interceptFlag = false;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds
	 * UpdateManager. That thread must have a Looper, and it has to be the UI thread for the dialog
	 * calls in handleMessage to work.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				ToastUtil.toastShort(mContext, "下载失败，请稍后再试");
				// Showing the prompt again after a failure in mandatory mode leaves retrying as
				// the only way forward.
				if (mode == MODE_MANDATORY) {
					checkUpdateInfo();// 强制升级时不能跳过
				}
				break;
			}
		}
	};

	/**
	 * @param apkUrl 安装包的下载地址
	 * @param mode 1为强制升级，11为非强制升级
	 */
	public UpdateManager(Context context, String apkUrl, int mode) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.mode = mode;
		// apkName is the text after the last "/", so "a/b/app.apk" gives "app.apk". With no "/" at
		// all, lastIndexOf returns -1 and the whole URL becomes the name.
		this.apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
	}

	/** 弹出升级提示 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Tween.appName);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// Only mode 1 is mandatory; any other value, including the documented 11, is treated as
		// optional. Mandatory mode adds no negative button and cannot be cancelled, so updating is
		// the only way out.
		if (mode == MODE_MANDATORY) {
			builder.setMessage("有最新版本，需要更新后才能继续使用");
			builder.setCancelable(false);
		} else {
			builder.setMessage("有最新版本，是否现在更新？");
			builder.setNegativeButton("以后再说", null);
		}
		builder.create().show();
	}

	/** 下载进度对话框 */
	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		// In mandatory mode the download cannot be interrupted. In optional mode both the Cancel
		// button and the back key only set interceptFlag.
		if (mode == MODE_MANDATORY) {
			downloadDialog.setCancelable(false);
		} else {
			downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only sets the flag. The download thread tests it before each read,
							// so it stops after at most one more buffer.
							interceptFlag = true;
						}
					});
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					interceptFlag = true;
				}
			});
		}
		downloadDialog.show();
		// The dialog is shown before the thread starts, so it exists when the first DOWN_UPDATE
		// reaches the handler.
		downloadApk();
	}

	/** 在线程中下载安装包 */
	private void downloadApk() {
		// Reset before each download, so a cancel from an earlier attempt does not stop this one
		// at once.
		interceptFlag = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// With external storage mounted the file goes to the app's external files
					// directory; otherwise it goes to internal app storage.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						apkFile = new File(mContext.getExternalFilesDir(null), apkName);
					} else {
						apkFile = new File(mContext.getFilesDir(), apkName);
					}
					OutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// The loop ends on cancel, or when read returns -1 at the end of the stream.
					while (!interceptFlag && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// getContentLength returns -1 when the server sends no length, so progress
						// is reported only when the size is known. For example, 512000 of 1024000
						// bytes gives 50.
						if (length > 0) {
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// 应用目录下的文件要让安装程序能读到
					apkFile.setReadable(true, false);
					// A cancelled download sends no message, so nothing is installed; the cancel
					// itself has already closed the dialog.
					if (!interceptFlag) {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}).start();
	}

	/** 打开安装界面 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK allows the start from whatever Context was passed in, even one that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
