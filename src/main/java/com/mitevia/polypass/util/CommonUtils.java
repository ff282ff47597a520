/*
 * Static helpers shared across screens: network and version queries, a login check, the default
 * community kept in SharedPreferences, dialogs, the input method, image loading, file and Uri
 * helpers, and a background picture request. The notice and agreement dialogs share static state.
 * The infoNoticeDialog field and the public TextViews are replaced each time a dialog is shown, so
 * callers set their click listeners right after the show call. Each show first dismisses the
 * previous dialog, so only one is open at a time.
 */
package com.mitevia.polypass.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.activity.BindClientCode;
import com.mitevia.polypass.activity.ShowPictureActivity;
import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：CommonUtils
 *
 * 功能说明：公用的工具方法：网络、版本、登录状态、默认小区、提示对话框、输入法、图片加载
 *
 */
public class CommonUtils {

	/** 默认小区保存在这个文件中 */
	private static final String communityPreName = "defaultCommunity";

	/** 提示对话框的确定按钮，调用者在对话框弹出后设置它的点击事件 */
	public static TextView tvConfirm;
	/**
	 * The notice or agreement dialog now shown, or null when none is. Both show methods dismiss it
	 * first.
	 */
	private static AlertDialog infoNoticeDialog;

	public static String getCurrentVersion(Context context) {
		try {
			// Returns the manifest versionName. NameNotFoundException falls back to "", so callers
			// always get a non-null string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Any interface in the CONNECTED state is enough, and the loop returns at the first
			// one. A missing service or a null info array gives false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** 提示网络未连接，可前往设置 */
	public static void showNotConnectNetworkDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("网络未连接")
				.setMessage("当前没有可用的网络，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings. The dialog closes and does not wait
						// for the user to return.
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 提示没有绑定客户号：确定前往绑定，取消则关闭当前界面 */
	public static void showNotBindClientCodeDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("您还没有绑定客户号，是否前往绑定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, BindClientCode.class);
						intent.putExtra("param", 1);
						// CLEAR_TOP and then finishing this activity puts the binding screen in
						// place of the current one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling also closes the current screen, and setCancelable(false)
						// blocks the back key, so the user must choose one of the two buttons.
						activity.finish();
					}
				}).setCancelable(false).show();
	}

	public static boolean isLogin() {
		// Being logged in needs both the flag and a non-empty user id; if either is missing, the
		// user counts as logged out.
		return StaticBean.LOGINBOO && !TextUtils.isEmpty(StaticBean.USERID);
	}

	/** 当前应用的包名是否为packageName，用于区分不同包名的版本 */
	public static boolean isPackageName(Context context, String packageName) {
		return context.getPackageName().equals(packageName);
	}

	/** 默认小区，未选择时编号为0、名称为空，不返回null */
	public static IdNameBean getDefaultCommunity(Context context) {
		SharedPreferences pre = context.getSharedPreferences(communityPreName, Context.MODE_PRIVATE);
		IdNameBean bean = new IdNameBean();
		// Missing keys fall back to 0 and "", so a caller detects "no community chosen" by id 0.
		bean.setId(pre.getInt("id", 0));
		bean.setName(pre.getString("name", ""));
		return bean;
	}

	public static void setDefaultCommunityInfo(Context context, IdNameBean community) {
		// commit writes synchronously on the calling thread, so the value is stored by the time
		// the method returns.
		context.getSharedPreferences(communityPreName, Context.MODE_PRIVATE).edit()
				.putInt("id", community.getId()).putString("name", community.getName()).commit();
	}

	/** 带“取消”和确定按钮的提示对话框，确定按钮的文字为confirmLabel */
	public static void showInfoNoticeDialog(Context context, String message, String confirmLabel) {
		showNoticeDialog(context, message, confirmLabel, true);
	}

	/** 只有“确定”按钮的提示对话框 */
	public static void showConfirmInfoNoticeDialog(Context context, String message) {
		showNoticeDialog(context, message, "确定", false);
	}

	private static void showNoticeDialog(Context context, String message, String confirmLabel,
			boolean withCancel) {
		// Dismissing first keeps the single static field pointing at the dialog on screen.
		// Otherwise the earlier dialog would lose its only reference, and dismissInfoNoticeDialog
		// could no longer close it.
		dismissInfoNoticeDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.jz_dialog_info_notice, null);
		((TextView) view.findViewById(R.id.tvMessage)).setText(message);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		// GONE removes the cancel button from the layout entirely in confirm-only mode, so the
		// confirm button has the row to itself.
		tvCancel.setVisibility(withCancel ? View.VISIBLE : View.GONE);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
			}
		});
		// No listener is attached here. The caller attaches one after this returns, and that
		// listener must close the dialog itself, for example with dismissInfoNoticeDialog.
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		tvConfirm.setText(confirmLabel);
		infoNoticeDialog = new AlertDialog.Builder(context).setView(view).create();
		infoNoticeDialog.show();
	}

	public static void dismissInfoNoticeDialog() {
		if (infoNoticeDialog != null) {
			infoNoticeDialog.dismiss();
			// Clearing the reference makes later calls do nothing, so calling this twice is
			// harmless.
			infoNoticeDialog = null;
		}
	}

	/** 隐私协议对话框的“用户协议”“隐私政策”和“不同意”，调用者在对话框弹出后设置它们（及tvConfirm）的点击事件 */
	public static TextView tvYHXY;
	/**
	 * Like tvConfirm, these are overwritten on every showYSXYDialog call and refer only to the
	 * latest dialog's views.
	 */
	public static TextView tvYSZC;
	public static TextView tvCancel;

	/** 隐私协议对话框：请用户阅读appName的用户协议和隐私政策后同意，用dismissInfoNoticeDialog关闭 */
	public static void showYSXYDialog(Activity activity, String appName) {
		// Replaces any open notice dialog. Because tvConfirm and tvCancel are reassigned,
		// listeners set for an earlier dialog are no longer reachable through them.
		dismissInfoNoticeDialog();
		View view = LayoutInflater.from(activity).inflate(R.layout.jz_dialog_ysxy, null);
		((TextView) view.findViewById(R.id.tvMessage)).setText("欢迎使用" + appName
				+ "！请您仔细阅读以下协议，点击“同意”即表示您已阅读并同意。");
		tvYHXY = (TextView) view.findViewById(R.id.tvYHXY);
		tvYSZC = (TextView) view.findViewById(R.id.tvYSZC);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		infoNoticeDialog = new AlertDialog.Builder(activity).setView(view).create();
		infoNoticeDialog.show();
	}

	public static void hideInputMethod(Activity activity) {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void initImageLoader(Context context) {
		// ImageLoader has to be initialised with a configuration before it loads images; this uses
		// the library's default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static boolean isEmpty(List<?> list) {
		// Null counts as empty, so callers need no separate null check.
		return list == null || list.isEmpty();
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 保留两位小数，四舍五入，如 12.5 得 "12.50" */
	public static String getRemainTwoDecimal(double value) {
		// String.valueOf gives the shortest decimal form of the double, so 2.675 rounds to 2.68.
		// Building the BigDecimal from the double directly would see its binary value just below
		// 2.675 and give 2.67.
		return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 保存图片的文件夹（以“/”结尾），图片文件名由formatImageName得出 */
	public static String savePath = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";

	/** 由图片地址得出保存的文件名：地址中字母、数字和“.”以外的字符都换成“_” */
	public static String formatImageName(String url) {
		// Each character other than an ASCII letter, digit or "." is replaced by one "_", so the
		// length stays the same. For example, "img/a b.png" becomes "img_a_b.png".
		return url.replaceAll("[^0-9A-Za-z.]", "_");
	}

	/**
	 * 单选对话框，列出list中的名称；选中一项后textView显示其名称，tag为其编号(Integer)，对话框关闭。
	 * 打开时选中与textView当前文字相同的一项
	 */
	public static void showListSingleChoiceDialog(Context context, final List<IdNameBean> list,
			final TextView textView) {
		String[] names = new String[list.size()];
		// -1 means no item is preselected when no name equals the TextView's trimmed text; when
		// several names match, the last one wins.
		int checked = -1;
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getName();
			if (names[i].equals(textView.getText().toString().trim())) {
				checked = i;
			}
		}
		new AlertDialog.Builder(context).setSingleChoiceItems(names, checked,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(list.get(which).getName());
						// The tag holds an Integer, so callers read the chosen id back by casting
						// the tag to Integer.
						textView.setTag(Integer.valueOf(list.get(which).getId()));
						dialog.dismiss();
					}
				}).show();
	}

	/** 打开查看图片界面，从第position张开始显示list中的图片（地址为文件路径或http地址） */
	public static void turnToShowPictureActivity(Activity activity, List<ADInfo> list, int position) {
		Intent intent = new Intent(activity, ShowPictureActivity.class);
		// Copying into an ArrayList picks the Serializable overload of putExtra whatever List type
		// the caller passed; the elements must be serializable too.
		intent.putExtra("pictureList", new ArrayList<ADInfo>(list));
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	/**
	 * 在子线程中向服务器请求附件accessoryId的原图：GetFleaMarketPictures {"UserId","AccessoryID"}，
	 * 成功时handler收到105（obj为返回的JSON，用SQTUtil.getAdUrlList解析），由调用者用list和position
	 * 打开查看图片界面；没有绑定客户号时收到103，失败时收到107（obj为错误信息）
	 */
	public static void showOriginalPicture(Activity activity, List<ADInfo> list, int accessoryId,
			int position, final Handler handler) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", StaticBean.USERID);
			jsonObject.put("AccessoryID", accessoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		// The request runs on a new thread because network calls are not allowed on the main
		// thread. Results come back only as handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetFleaMarketPictures",
						strEntity, IConstant.Web_Request_Info, handler);
			}
		}).start();
	}

	/** 拍照时照片保存的路径，拍照返回后从这里取 */
	public static String theLarge = "";

	/** 文件内容的Base64编码（不换行），读不到文件时为空串 */
	public static String getBase64(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// NO_WRAP leaves out line breaks, so the text can go into a single JSON string value.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Closing in finally covers both the success path and the failure path. A failure to
			// close is only logged, because the return value is already decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** file://形式的Uri直接取其中的路径，其它Uri返回空串 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// Writing the literal first means a Uri with a null scheme also gives "" instead of
		// throwing.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return "";
	}

	/** 通过ContentResolver查出图片Uri对应的文件路径（MediaStore的DATA列），查不到时为空串 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		String path = "";
		String[] projection = { MediaStore.Images.Media.DATA };
		// query may return null, for example for an unknown provider; then path stays "".
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read. getColumnIndexOrThrow throws
				// IllegalArgumentException if the result has no DATA column.
				String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (data != null) {
					path = data;
				}
			}
			cursor.close();
		}
		return path;
	}

	/** 文件扩展名（文件名中最后一个"."之后的部分，不含"."），如 "/sdcard/a.jpg" 得 "jpg"，没有时为空串 */
	public static String getFileFormat(String path) {
		int dot = path.lastIndexOf('.');
		// Comparing with the last "/" stops a dot in a directory name from counting, so "/a.b/c"
		// gives "" rather than "b/c". A trailing dot, as in "x.", also gives "".
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}
}
