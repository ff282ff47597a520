/*
 * Shows the installed version and the latest version reported by the server. findViews writes the
 * installed version name into txtid and the static ve. getUpdate then calls CheckNewVer on a
 * worker thread. A success stores ver and path and posts 2 so the handler shows ver; a failure
 * posts 3, which shows "?" and the server message. The static getUpdateManager compares ve with
 * ver to decide whether path is offered. The back key is swallowed, so only the top-bar button
 * closes the screen.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy.Builder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.webservice.WebServiceUtil;

import org.json.JSONObject;

public class Update extends Activity {
	
	private Intent intent;
	private Handler handler;
	private String response = null;
	private String nameSpace;
	private String methodName;
	private ImageButton btnback;
	private TextView txttitle, txtid, txtids, txtright;
	private CustomProgressDialog progressDialog;
	private String result = null;
	/**
	 * Static so that getUpdateManager can read them without an instance; they are filled by
	 * findViews and getValue.
	 */
	private static String ver = null;
	private static String ve = null;
	private static String path = null;
	public static final String VERSION=Build.VERSION.RELEASE;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!VERSION.equals("2.2")){
        	StrictMode.ThreadPolicy policy = new Builder()
            .permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);
		findViews();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
	                case 1:
					     startProgressDialog();
					     break;
				  // Case 2 shows the version that getValue stored in ver just before sending the
				  // message.
				  case 2:
					       txtids.setText(ver);
					       break;
				 // result is the reply's ErrorMessage; if the reply was null it is still null, and
				 // String.valueOf prints "null".
				 case 3:
					  txtids.setText("?");
					  Toast.makeText(Update.this,
						String.valueOf(result), 3000).show();
						break;
				}
			}
		};
		getUpdate();
	}
	
	public void findViews() {
		
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("系统更新");
		txtid = (TextView) findViewById(R.id.txt_id);
		txtids = (TextView) findViewById(R.id.txt_ids);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			txtid.setText(pi.versionName);
			ve = pi.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	public void getUpdate() {
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		System.out.println("-----------------------------");
		// Unlike the launch screen, no CurrVer is sent; the parameter string is empty.
		getValue(StaticBean.URL, nameSpace, methodName, "", 1);
	}
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Exceptions from the call or parsing are only printed, so the latest-version
					// text stays as laid out.
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					if (response!= null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");
							if (suc.equals("true")) {
								 ver = item.optString("Ver");
								 path = item.optString("Path");
								 handler.sendEmptyMessage(2);
							} else {
								 handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Compares the versions segment by segment as integers, treating missing segments as 0.
	 * Example: ve "1.2" and ver "1.10" tie at 1, then 10 > 2, so path is returned. "1.2.0" against
	 * "1.2" is equal and returns null, as does an older server version. Both fields must be set
	 * and every segment numeric, or parsing throws.
	 */
	public static String getUpdateManager() {
		// 按点分段逐段比较版本号
		String[] v = ve.split("\\.");
		String[] vs = ver.split("\\.");
		for (int i = 0; i < Math.max(v.length, vs.length); i++) {
			int a = i < v.length ? Integer.parseInt(v[i]) : 0;
			int b = i < vs.length ? Integer.parseInt(vs[i]) : 0;
			if (b != a) {
				return b > a ? path : null;
			}
		}
		return null;
	}
	public void getResult(final String str, final int num) {
		new Thread(new Runnable() {
			public void run() {
						switch (num) {
						
						default:
							break;
						}
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
	private void startProgressDialog() {
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("正在提交...");
		}
		progressDialog.show();
	}
		
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first back press is consumed; repeats from a held key go to the default
		 // handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		 return true;
		 } else {
		 return super.onKeyDown(keyCode, event);
		 }
	}
	
	/**
	 * The top-bar back button, whose click finishes the activity.
	 */
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Update.this.finish();
		}
	}
}
