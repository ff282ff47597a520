/*
 * Runs the launch screen and decides where the app goes next. After any version change it resets
 * the first-run flag so the intro screen shows once. Without a connected network it opens Login at
 * once. With a network, findViews reads the installed version, and getUpdate then posts
 * CheckNewVer on a worker thread. Worker threads drive the flow only by sending message codes to
 * the main-thread handler. Those codes lead to getUpdateManager, which either logs in with
 * remembered credentials (getValue, then parseLoginReply) or routes a guest by StaticBean push and
 * target values.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy.Builder;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.mitevia.jzsq.framework.standard.FirstInActivity;
import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.service.CountService;
import com.mitevia.polypass.update.UpdateManager;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.SharedUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName Tween
 * 启动欢迎界面
 */
public class Tween extends Activity {
	
	/**
	 * Log tag passed to Log.e in onCreate.
	 */
	private static final String tag = "Tween";
	
	private SharedPreferences pref;
	private Boolean isFirstIn = false;
	private ImageView BeginAnimation;
	private UpdateManager mUpdateManager;
	public static  String downUrl="";
	public static  String appName = "更新社区通";
	
	private String values = null;
	private String suc = null;
	private Handler handler;
	public SharedPreferences pre;
	private String value = null;
	private Intent intent;
	private String response = null;
	private String nameSpace;
	private String methodName;
	private CustomProgressDialog progressDialog;
	private String result = null;
	/**
	 * logintype 2 means username/password and 3 means client code, as getLogin and getValue branch
	 * on it; 0 (the preference default) takes neither branch.
	 */
	private int logintype,id = 0;
	String name = null;
	String pwd = null;
	/**
	 * ver receives the server's version from the CheckNewVer reply, and ve the installed version
	 * name from findViews; both are static, so they are shared by every instance of this activity.
	 */
	private static String ver = null;
	private static String ve = null;
	private static String path = null;
	private String customenum = null;
	public static final String VERSION=Build.VERSION.RELEASE;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lets the blocking web-service calls run without StrictMode penalties;
		// StrictMode exists only from Android 2.3, so the exact release string "2.2" skips it.
		if(!VERSION.equals("2.2")){
        	StrictMode.ThreadPolicy policy = new Builder()
            .permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tween);
		String appVersion = com.mitevia.polypass.util.CommonUtils.getCurrentVersion(this);
		Log.e(tag, "appVersion=" +appVersion+",saveVersion="+SharedUtil.getSharedCurrentVersion(this, appVersion));
		// The stored version defaults to appVersion, so a fresh install compares equal; after an
		// upgrade, e.g. saved "1.0" and current "1.1", the mismatch sets the first-run flag to
		// true.
		if(!SharedUtil.getSharedCurrentVersion(this, appVersion).equals(appVersion)){
			SharedUtil.setSharedIsFirstIn(this, true);
		}
		// Saved on every launch so that the next launch compares against this version.
		SharedUtil.setSharedCurrentVersion(this, appVersion);
		if (SharedUtil.getSharedIsFirstIn(this, true)) {
			// Cleared before FirstInActivity starts, so the intro is shown only once per version.
			SharedUtil.setSharedIsFirstIn(this, false);// 只显示一次
			Intent intent = new Intent(this, FirstInActivity.class);
			startActivity(intent);
			this.finish();

		} 
		else {	
		// Offline path: no update check and no auto-login; the intent is created in the else
		// branch because findViews is not called.
		if (checkhttp(Tween.this)) {
		    findViews();
		    pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
			// Built on the main thread; the worker threads in getValue only send codes here, so
			// all UI and navigation happen on the main thread.
			handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 0 and 1 differ only in dialog text; both then send 7 to arm the 15-second
			// check.
			case 0:
					startProgressDialog();
				      handler.sendEmptyMessage(7);
			          break;
			case 1:
					startProgressDialogs();
				    handler.sendEmptyMessage(7);
			        break;
			// Case 2 opens the login screen, reusing the intent created in findViews; onDestroy is
			// called directly to dismiss the progress dialog before finish.
			case 2:
				 intent.setClass(Tween.this, Login.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
				 onDestroy();
				 finish();
				 break;
			case 3:
				Toast.makeText(Tween.this, "登录失败", 3000).show();
				break;
			// Case 4 follows a successful login. A non-empty PushUrl takes priority over ToApp,
			// and the ToApp codes "wyf", "tck" and "yj" pick their screens. Any other value goes
			// to the main screen.
			case 4:
				StaticBean.NUM = 1;
				if(!StaticBean.PushUrl.equals("")){
					intent.setClass(Tween.this, Home_Info_Show1.class);
				}else if(StaticBean.ToApp.equals("wyf")){
					intent.setClass(Tween.this, Arrearage_Quiry.class);
				}else if(StaticBean.ToApp.equals("tck")){
					intent.setClass(Tween.this, Park.class);
				}else if(StaticBean.ToApp.equals("yj")){
					intent.setClass(Tween.this, PrepayPropertyFeeActivity.class);
				}else{
					intent.setClass(Tween.this, PolyMainActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				onDestroy();
				finish();
				break;
			// Case 5 follows a rejected login; value holds the ErrorMessage that parseLoginReply
			// parsed.
			case 5:
				Toast.makeText(Tween.this, value + "", 3000).show();
				intent.setClass(Tween.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				onDestroy();
				finish();
				break;
			case 6:
				break;
			// Fires message 6, which has no action, only if StaticBean.NUM is still below 1 after
			// 15000 ms; parseLoginReply and case 4 raise NUM to 10 and 1.
			case 7:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					  if(StaticBean.NUM < 1){
						  handler.sendEmptyMessage(6);
					  }
					 }
				 }, 15000);
				break;
			// Case 30 is sent when the version reply is null or IsSuccess is not "true"; after the
			// toast, the login flow still continues through getUpdateManager.
			case 30:
				Toast.makeText(Tween.this, "此版本为最新版本", 3000).show();
				onDestroy();
				getUpdateManager();
				break;
			case 40:
				getUpdateManager();
				break;
			// Case 50 is sent when either version string is empty; it opens the main screen
			// without trying to log in.
			case 50:
				stopProgressDialog();
				startActivity(new Intent(Tween.this, PolyMainActivity.class));
				finish();
				break;
			case 100:
				StaticBean.UPDATE =1;
				StaticBean.NUM = 100;
				intent.setClass(Tween.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				onDestroy();
				finish();
				break;
			// These toasts come with a separate navigation message (40 or 2) from the sender, so
			// the flow does not stop on an error.
			case IConstant.Msg_Server_Error:
				ToastUtil.toastLong(Tween.this, "网络通信异常，请稍后再试");
				break;
			case IConstant.Msg_Connection_Timeout:
				ToastUtil.toastLong(Tween.this, "网络连接超时，请稍后再试");
				break;
			}
			}
		};
		// getUpdate runs on the main thread after 500 ms; it only shows the dialog and starts a
		// worker thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getUpdate();
			}
		}, 500);
		 }else{
			intent = new Intent();
			intent.setClass(Tween.this, Login.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		 } 
	   }
	}
	
	/**
	 * When logintype is neither 2 nor 3, no message is sent at all. With type 2, both name and pwd
	 * must be empty to go to Login; if only one is empty, the app still attempts auto-login.
	 */
	public void getLogin() {
		if (logintype==2) {
			if (name.equals("") && pwd.equals("")) {
				// 如果用户名和密码都为空，进入登录界面
				handler.sendEmptyMessage(2);
			} else {
				getValue();
				// 否则为其自动登录
			}
		} else if (logintype==3) {
			if (customenum.equals("")) {
				handler.sendEmptyMessage(2);
			} else {
				getValue();
				// 客户编码不为空，则为其自动登录
			}
		}
	}
	
	/**
	 * Requires ve from findViews, which onCreate calls earlier; ve is sent as CurrVer, and num 1
	 * selects the version-parsing branch in getValue.
	 */
	public void getUpdate() {
		
		handler.sendEmptyMessage(1);
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		JSONObject param = new JSONObject();
		try {
			param.put("CurrVer", ve);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String se = new String(param.toString());
		System.out.println(se+"-----------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, se, 1);
					
	}
	
	/**
	 * Called from the handler on the main thread. If "isrmb" is true, the saved credentials and
	 * login type are loaded for getLogin. Otherwise the user proceeds as a guest with USERID "0",
	 * routed the same way as message 4.
	 */
	public void getUpdateManager() {

		pre = getSharedPreferences("longinvalue",Context.MODE_PRIVATE);
		System.out.println(pre);
		if(pre.getBoolean("isrmb", false)){
			name = pre.getString("name", null);
			pwd = pre.getString("pass", null);
			logintype = pre.getInt("logintype", 0);
			customenum = pre.getString("customenum", null);
			getLogin();
		}else{
			StaticBean.USERID="0";
			if(!StaticBean.PushUrl.equals("")){
				intent.setClass(Tween.this, Home_Info_Show1.class);
			}else if(StaticBean.ToApp.equals("wyf")){
				intent.setClass(Tween.this, Arrearage_Quiry.class);
			}else if(StaticBean.ToApp.equals("tck")){
				intent.setClass(Tween.this, Park.class);
			}else if(StaticBean.ToApp.equals("yj")){
				intent.setClass(Tween.this, PrepayPropertyFeeActivity.class);
			}else{
				intent.setClass(Tween.this, PolyMainActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Runs the web-service call on a new thread and stores the raw reply in response. Version
	 * fields are read only when num is at most 2. NeedUpgrade, IsMandatory and Path are only
	 * stored in StaticBean here and are not acted on in this method.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		new Thread(new Runnable() {
			public void run() {
				try {
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					if (response!= null) {
						Log.e("cyx", response);
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");
							
							if (suc.equals("true")) {
								  if(num<=2){
									 ver = item.optString("Ver");
									 StaticBean.NeedUpgrade = item.optBoolean("NeedUpgrade");
									 StaticBean.IsMandatory = item.optBoolean("IsMandatory");
									 StaticBean.UPDATEURL = item.optString("Path");
									 // Both versions present leads to 40 (login flow), otherwise
									 // 50; e.g. ver "2.1" and ve "2.0" give 40.
									 if(!ver.equals("")&&!ve.equals("")){
										 handler.sendEmptyMessage(40);
									 } else {
										 handler.sendEmptyMessage(50);
									 }
								  }
							} else {
							      handler.sendEmptyMessage(30);
							}
						} catch (Exception e) {
							System.out.println(e+ "-e----------------------------");
							e.printStackTrace();
							// Any parse or call failure shows the server-error toast and still
							// sends 40, so the user reaches login or routing.
							handler.obtainMessage(IConstant.Msg_Server_Error).sendToTarget();
							handler.sendEmptyMessage(40);
						}
					} else {
						handler.sendEmptyMessage(30);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(IConstant.Msg_Server_Error).sendToTarget();
					handler.sendEmptyMessage(40);
				}
			}
		}).start();
	}
	/**
	 * Both branches call UserLogin on a worker thread. Type 3 sends only LoginType and ClientCode;
	 * type 2 sends UserName and Password with an empty PhoneNumber. A null reply sends 3, which
	 * shows a toast and does not navigate.
	 */
	public void getValue() {
		new Thread(new Runnable() {
			public void run() {
				try {
						nameSpace = "http://tempuri.org/";
						methodName = "UserLogin";
					if (logintype==3) {
						JSONObject param = new JSONObject();
						param.put("LoginType", 3);
						param.put("ClientCode", customenum);
						String se = param.toString();
						System.out.println(se);
						values = WebServiceUtil.CallWebService(StaticBean.URL,
								nameSpace, methodName, se);
						if (values != null) {
							parseLoginReply(values);
						} else {
							handler.sendEmptyMessage(3);
						}

					} else if (logintype==2) {
						JSONObject param = new JSONObject();
						param.put("LoginType", 2);
						param.put("PhoneNumber", "");
						param.put("UserName", name);
						param.put("Password", pwd);
						values = WebServiceUtil.CallWebService(StaticBean.URL,
								nameSpace, methodName, param.toString());
						if (values != null) {
							parseLoginReply(values);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				} catch (SocketTimeoutException e) {
					// A timeout shows its own toast, then sends 2 to open the login screen.
					handler.sendEmptyMessage(IConstant.Msg_Connection_Timeout);
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(IConstant.Msg_Server_Error).sendToTarget();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * Called on getValue's worker thread, so UI work is left to the handler. On success it fills
	 * StaticBean and starts CountService with the returned UserId. NUM 10 keeps message 7 from
	 * sending 6. A failed parse sends 2 after the error toast.
	 */
	public void parseLoginReply(String str) {

		if (str != null) {
			try {
				JSONObject item = new JSONObject(str);
				suc = item.optString("IsSuccess");
				value = item.optString("ErrorMessage");
				if (suc.equals("true")) {
					StaticBean.USERID = item.optString("UserId");
					StaticBean.LOGINBOO=true;
					StaticBean.NUM=10;
					CountService.USERID = item.optString("UserId");
					startService(new Intent(this, CountService.class));
					StaticBean.TITLE = item.optString("Title");
					StaticBean.USERNECHEN = name;
					StaticBean.ClientCode=item.optString("ClientCode");
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();
				handler.obtainMessage(IConstant.Msg_Server_Error).sendToTarget();
				handler.sendEmptyMessage(2);
			}
		}
	}
	/**
	 * If the package lookup fails, ve keeps its previous static value. The fade-in runs on the
	 * launch image, then the push service starts with the "api_key" meta-data value.
	 */
	public void findViews() {
		
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			ve = pi.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
	    intent = new Intent();
		BeginAnimation = (ImageView) findViewById(R.id.beginAnimation);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fesein);
		BeginAnimation.startAnimation(anim);
		anim.setFillBefore(false);
		// Fill-after keeps the animation's last frame once it ends.
		anim.setFillAfter(true);
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(Tween.this, "api_key"));
	}
	
	class textAnmiListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			pref = getSharedPreferences("myActivityName", Context.MODE_PRIVATE);
			isFirstIn = pref.getBoolean("isFirstIn", true);
			Intent intent = new Intent();
			if (isFirstIn) {
				intent.setClass(Tween.this, Login.class);
				Editor edt = pref.edit();
				edt.putBoolean("isFirstIn", false);
				edt.commit();
			}

			else {
				intent.setClass(Tween.this, Login.class);
			}
			startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or a null list
	 * counts as offline.
	 */
	public boolean isNetworkAvailable(Activity mActivity) {
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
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

	public boolean checkhttp(Activity activity) {
		return isNetworkAvailable(activity);
	}
	
	/**
	 * The handler also calls this directly before finish, so the dialog is dismissed before
	 * navigation.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * If a dialog already exists, it is reused with its first message, so the later of the two
	 * start methods does not change the text.
	 */
	private void startProgressDialogs() {
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("正在登录...");
		}
		progressDialog.show();
	}
		
	private void startProgressDialog() {
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("自动登录...");
		}
		progressDialog.show();
	}
	
	/**
	 * Setting the field to null makes the next start method build a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
