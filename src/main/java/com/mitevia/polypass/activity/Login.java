/*
 * Android login screen that signs a user in either with an account name and password or with a
 * 12-digit customer number, calling the "UserLogin" web service on a background thread. The
 * background work does not show dialogs or navigate itself; it posts integer codes to the static
 * handler, which shows toasts and progress dialogs, saves or clears remembered credentials in the
 * "longinvalue" preferences, and opens the next screen. On first start (logins == 0) with a
 * network, remembered credentials trigger an automatic login after one second; otherwise the user
 * goes to the main screen as guest "0". Which input panel is visible (rl_cn or one) decides the
 * login type sent and which fields are saved.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.service.CountService;
import com.mitevia.polypass.update.UpdateManager;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class Login extends Activity {
	private CheckBox cboremacc;
	private EditText edtmail, edtpwd, et_customnum;
	private TextView txtname, txttop1, txt_change;
	private Intent intent;
	/**
	 * nameSpace and methodName are assigned on every getValue call; IsNewCustomer is set by
	 * parseLoginReply and read by handler case 4.
	 */
	private String nameSpace, methodName, params, IsNewCustomer;
	/**
	 * Read from the "param" intent extra; after a successful login with StaticBean.FINISH set, 1
	 * sets BUYLOGIN, 2 finishes the screen and 3 sets WhatCode.
	 */
	private int param;
	private RelativeLayout widget32, rl_cn, one;
	private String updateMsg = "有最新版本";
	private CustomProgressDialog progressDialog;
	private String values = null;
	private String response = null;
	/**
	 * 2 means account login and 3 means customer-number login; set in getValue before the request
	 * so case 7 saves the matching fields.
	 */
	private int logintype;
	private String result = null;
	String suc = null;
	/**
	 * Message shown by case 5: the server's ErrorMessage, or the network error text set when an
	 * exception is caught.
	 */
	String value = null;
	private ImageButton btnback;
	private ImageView imageView;
	Tween tw=new Tween();
	public static final String downUrl = "http://test.vendor.example/websrv/upgrade/app.apk";
	public static final String appName = "更新社区通";
	private UpdateManager mUpdateManager;
	private Timer timer = new Timer();// 初始化Timer
	private boolean first = false;
	/**
	 * While logins is 0, onCreate attempts the remembered or guest start instead of waiting for
	 * the user.
	 */
	public static int logins = 0, login = 0;

	/**
	 * Static and replaced on each onCreate; background threads reach the UI only by posting codes
	 * to it.
	 */
	public static Handler handler;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!StaticBean.VERSION.equals("2.2")){
		// Lets network and disk work run on the main thread without a StrictMode violation;
		// skipped when StaticBean.VERSION is "2.2".
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
		StrictMode.setThreadPolicy(policy);   
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		findViews();
		// Preferences must be loaded before getView, which reads the saved logintype from them.
		tw.pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);//获取存储对象
		getView();
		param = getIntent().getIntExtra("param", 0);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Code 0 comes from clickLogin when both account fields are empty.
					Toast.makeText(Login.this, "账号、密码不能为空！", 1000).show();
					break;
				case 1:
					startProgressDialogs();
					break;
				case 2:
					stopProgressDialog();
					break;
				case 3:
					startProgressDialog();
					break;
				case 111:
					finish();
					break;
				case 6:
					startProgressDialog();
					break;
				case 4:
					// Code 4 follows a successful reply; a new customer is offered the
					// improve-account screen before anything else.
					if(IsNewCustomer.equals("true")){
						new AlertDialog.Builder(Login.this)
						.setTitle("登录成功，建议完善登陆账号，下次用账号也可登录")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									// Calling onDestroy directly here only dismisses the progress
									// dialog, through stopProgressDialog, before leaving.
									onDestroy();
									 Intent intent = new Intent (Login.this,ImproveAccount.class);
									 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 startActivity(intent);
									 finish();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StaticBean.MSG="ok";
										intent.setClass(Login.this, PolyMainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										 finish();
										
									}
								}).show();
						break;
						}
					else{
					// FINISH marks a login opened from another flow: the flag is cleared and param
					// picks the follow-up instead of opening the main screen.
					if (StaticBean.FINISH) {
						StaticBean.FINISH = false;
						if (param == 1) {
							Log.i("cyx",String.valueOf(param));
							StaticBean.BUYLOGIN = true;
						} else if (param == 2) {
							finish();
						}else if(param == 3){
							StaticBean.WhatCode=true;
						}
					} else {
						StaticBean.MSG = "ok";
						intent.setClass(Login.this, PolyMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					}
					// Both branches close this screen and broadcast "finishbind" to any receiver
					// listening for the end of login.
					finish();
					
					Intent intents = new Intent();
					intents.setAction("finishbind");
					sendBroadcast(intents);
					}
					break;
				case 5:
					// Code 5 reports failure: the dialog is dismissed and value is shown.
					onDestroy();
					Toast.makeText(Login.this, value + "", 3000).show();
					break;
				case 100:
					// Code 100 repeats the startup decision: remembered credentials fill the
					// fields and log in again, otherwise the user continues as guest.
					tw.pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
					System.out.println(tw.pre);
					if (tw.pre.getBoolean("isrmb", false)) {
						new Thread(new Runnable() {
							public void run() {
								// Posting from a new thread still runs startProgressDialogs on the
								// thread the handler was created on.
								handler.sendEmptyMessage(1);

							}
						}).start();
						edtmail.setText(tw.pre.getString("name", null));
						edtpwd.setText(tw.pre.getString("pass", null));
						cboremacc.setChecked(true);
						getValue();

					} else {

						StaticBean.USERID = "0";

						intent.setClass(Login.this, PolyMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						finish();

					}
					break;
				case 112:
				     
					onDestroy();
					Toast.makeText(Login.this, "您输入的客户号长度不规范", 2000).show();
					break;
				// Account login stores name and password and clears the customer number; customer
				// login stores the number without spaces, so "1234 5678 9012" is saved as
				// "123456789012", and clears name and password.
				case 7:
					if (logintype == 2) {
						tw.pre.edit().putBoolean("isrmb", true)
								.putString("name", edtmail.getText().toString())
								.putString("pass", edtpwd.getText().toString()).putString("customenum",null)
								.putInt("logintype", logintype).commit();
					} else if (logintype == 3) {
						tw.pre.edit()
								.putBoolean("isrmb", true)
								.putString("customenum", et_customnum.getText().toString().replace(" ", ""))
								.putString("name",null)
								.putString("pass", null)
								.putInt("logintype", logintype).commit();
					}
					break;
				case 8:
					// With remember unchecked, the name is kept for prefill but the password is
					// dropped and auto-login is turned off.
					tw.pre.edit().putBoolean("isrmb", false)
							.putString("name", edtmail.getText().toString())
							.putString("pass", null)
							.commit();

					break;
				case 9:
					Toast.makeText(Login.this, "客户号不能为空", 1000).show();
					break;
				}
			}

		};

		// On the first start without a network, the dialog is shown and onCreate returns, skipping
		// the intent and preference prefill below.
		if (logins == 0) {
			System.out.println(tw.pre);
			if(!CommonUtils.isNetworkAvailable(Login.this)){
				CommonUtils.showNotConnectNetworkDialog(Login.this);
				return;
			}
			if (tw.pre.getBoolean("isrmb", false)) {
					new Thread(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(1);
						}
					}).start();
					
					// Fields are filled and the login sent one second later, after the auto-login
					// dialog has been posted.
					final Handler handler1 = new Handler();
					handler1.postDelayed(new Runnable() {
						@Override
						public void run() {
							edtmail.setText(tw.pre.getString("name", null));
							edtpwd.setText(tw.pre.getString("pass", null));
							cboremacc.setChecked(true);
							getValue();
						}
					}, 1000);
					
				} else {
					// Nothing remembered: continue as guest user "0" on the main screen.
					StaticBean.USERID = "0";
					intent.setClass(Login.this, PolyMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
		}

		tw.pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
		// The incoming intent replaces the one made in findViews; later button handlers reuse it
		// through setClass.
		intent = getIntent();

		if (intent != null) {
			// Name and password passed as "name" and "pwd" extras take priority over saved
			// preferences.
			if (intent.getStringExtra("name") != null) {
				edtmail.setText(intent.getStringExtra("name"));
				edtpwd.setText(intent.getStringExtra("pwd"));
			} else if (tw.pre != null) {
				if (tw.pre.getBoolean("isrmb", false)) {
					edtmail.setText(tw.pre.getString("name", null));
					edtpwd.setText(tw.pre.getString("pass", null));

					cboremacc.setChecked(true);
				} else {
					// Not remembered: restore the last panel and field values, then reset isrmb
					// and logintype so the next start shows the defaults.
					if (tw.pre.getInt("logintype", 0) == 2) {
						one.setVisibility(View.VISIBLE);
						rl_cn.setVisibility(View.GONE);
						txt_change.setText("客户号登录");
					} else if (tw.pre.getInt("logintype", 0) == 3) {
						rl_cn.setVisibility(View.VISIBLE);
						one.setVisibility(View.GONE);
						txt_change.setText("账号登录");
					} else {
						one.setVisibility(View.VISIBLE);
						rl_cn.setVisibility(View.GONE);
						txt_change.setText("客户号登录");
					}

					edtmail.setText(tw.pre.getString("name", null));
					edtpwd.setText(tw.pre.getString("pass", null));
					et_customnum.setText(tw.pre.getString("customenum", null));
					tw.pre.edit().putBoolean("isrmb", false)
					.putInt("logintype", 0).commit();

					cboremacc.setChecked(true);
				}
			}
		}
	}

	/**
	 * Must run before getView and before any handler message, since both use the views bound here.
	 */
	public void findViews() {
		intent = new Intent();
		cboremacc = (CheckBox) findViewById(R.id.cbo_rem_pwd);

		edtmail = (EditText) findViewById(R.id.edtmail);
		edtpwd = (EditText) findViewById(R.id.edtpwd);
		// Enter pressed down in the password field logs in; returning true consumes the key so it
		// is not handled again.
		edtpwd.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					result = true;
					clickLogin(v);
				}
				return result;
			}
		});
		txtname = (TextView) findViewById(R.id.txtname);
		txttop1 = (TextView) findViewById(R.id.top_1);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.back_blue);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		widget32 = (RelativeLayout) findViewById(R.id.widget32);
		widget32.setBackgroundResource(R.drawable.bgselector3);

		// Remember is checked by default; onCreate may set it again from preferences.
		cboremacc.setChecked(true);
		
		rl_cn = (RelativeLayout) findViewById(R.id.rl_cn);
		et_customnum = (EditText) findViewById(R.id.et_customnum);
		
		txt_change = (TextView) findViewById(R.id.txt_change);
		
		one = (RelativeLayout) findViewById(R.id.one);
		
		// 客户号输入时每四位自动插入空格
		et_customnum.addTextChangedListener(new TextWatcher() {
			
			// Watcher state shared across the three callbacks: text length before the edit, spaces
			// counted before it, a copy of the current text in buffer, and isChanged to skip the
			// nested call caused by setText below.
			int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
					onTextLength = s.length();
					buffer.append(s.toString());
					// No reformat when the length is unchanged, the text has at most 3 characters,
					// or this is the nested call from setText; clearing isChanged readies it for
					// the next real edit.
					if(onTextLength == beforeTextLength || onTextLength <= 3 || isChanged){
						isChanged = false;
						return;
					}
					isChanged = true;
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
                // buffer is emptied here and refilled in onTextChanged, so it always holds only
                // the text after the current edit.
                if(buffer.length() > 0){
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for(int i = 0; i < s.length(); i++){
                    if(s.charAt(i) == ' ')
                        konggeNumberB++;
                }
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				 if(isChanged){
					 
	                    // All spaces are removed, then a space is inserted at indexes 4, 9, 14 and
	                    // 19, giving groups of four; "123456789" becomes "1234 5678 9".
	                    location = et_customnum.getSelectionEnd();
	                    int index = 0;
	                    while(index < buffer.length()){
	                        if(buffer.charAt(index) == ' '){
	                        	buffer.deleteCharAt(index);
	                        }else {
	                            index++;
	                        }
	                    }
	 
	                    index = 0;
	                    int konggeNumberC = 0;
	                    while(index < buffer.length()){
	                        if(index == 4 || index == 9 || index == 14 || index == 19){
	                        	buffer.insert(index, ' ');
	                            konggeNumberC++;
	                        }
	                        index++;
	                    }
	 
	                    // The cursor moves right by the number of spaces added; typing a fifth
	                    // digit after "1234" raises the count from 0 to 1, so the cursor goes from
	                    // 5 to 6, then it is clamped to 0..length.
	                    if(konggeNumberC > konggeNumberB){
	                        location += (konggeNumberC - konggeNumberB);
	                    }
	 
	                    tempChar = new char[buffer.length()];
	                    buffer.getChars(0, buffer.length(), tempChar, 0);
	                    String str = buffer.toString();
	                    if(location > str.length()){
	                        location = str.length();
	                    }else if(location < 0){
	                        location = 0;
	                    }
	 
	                    // setText fires the watcher again; because isChanged is still true, that
	                    // nested onTextChanged returns without reformatting.
	                    et_customnum.setText(str);
	                    Editable etable = et_customnum.getText();
	                    Selection.setSelection(etable, location);
	                    isChanged = false;
		          }
				
			}
			
		});
	}

	/**
	 * Saved logintype 3 shows the customer-number panel; 2 or anything else shows the account
	 * panel, and txt_change always names the other mode.
	 */
	public void getView() {
		// 显示控件
		if (tw.pre.getInt("logintype", 0) == 2) {
			one.setVisibility(View.VISIBLE);
			rl_cn.setVisibility(View.GONE);
			txt_change.setText("客户号登录");
		} else if (tw.pre.getInt("logintype", 0) == 3) {
			rl_cn.setVisibility(View.VISIBLE);
			one.setVisibility(View.GONE);
			txt_change.setText("账号登录");
		} else {
			one.setVisibility(View.VISIBLE);
			rl_cn.setVisibility(View.GONE);
			txt_change.setText("客户号登录");
		}
		
		imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setImageResource(R.drawable.polylogo);
	}

	public void clickForgetpwd(View view) {
		intent.setClass(Login.this, Retrieve_Pwd.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void clickRemAcc(View view) {
		boolean cbo = cboremacc.isChecked();
		if (cbo) {
			cboremacc.setChecked(false);
		} else {
			cboremacc.setChecked(true);
		}
	}

	/**
	 * Switching panels also switches the login type, since clickLogin and getValue check which
	 * panel is visible.
	 */
	public void clickChange(View view) {
		if (rl_cn.getVisibility() == View.VISIBLE) {
			one.setVisibility(View.VISIBLE);
			rl_cn.setVisibility(View.GONE);
			txt_change.setText("客户号登录");
		}else{
			rl_cn.setVisibility(View.VISIBLE);
			one.setVisibility(View.GONE);
			txt_change.setText("账号登录");
		}
	
		
	}

	// 判断网络链接是否可用
		public boolean isNetworkAvailable(Activity mActivity) {
			// Returns true as soon as any network reports CONNECTED; false when the manager or its
			// list is null.
			Context context = mActivity.getApplicationContext();
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取所有网络连接信息
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						// 判断当前网络是否已经连接
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
			return false;
			
		}

		// 判断网络连接
		public boolean checkhttp(final Activity activity) {
			return isNetworkAvailable(activity);

		}

	/**
	 * Customer panel: empty gives code 9, a number that is not 12 digits after removing spaces
	 * gives 112, otherwise the dialog and login start. Account panel: only both fields empty is
	 * rejected, so one empty field is still sent.
	 */
	public void clickLogin(View view) {
		
		
		if (checkhttp(Login.this)) {
		String name = edtmail.getText().toString().trim();
		String pwd = edtpwd.getText().toString().trim();
		String customenum = et_customnum.getText().toString().replace(" ", "");

		if (rl_cn.getVisibility() == View.VISIBLE) {
			// 使用客户号登录		
			if(customenum.equals("")){
				handler.sendEmptyMessage(9);
			}else {
				if(customenum.length()==12){
					Log.i("cyx","客户号登录接口将被调用");
					handler.sendEmptyMessage(3);
					getValue();
				}else {
					handler.sendEmptyMessage(112);
				}
			}
		}else {
			
			if (name.equals("") && pwd.equals("")) {
				handler.sendEmptyMessage(0);
			}
			 else {
				Log.i("cyx","账号登录接口将被调用");
					handler.sendEmptyMessage(3);
					getValue();
				}

			}
		}else {
			CommonUtils.showNotConnectNetworkDialog(Login.this);
		}
	}
	


	public void getValue() {

		// The request runs off the main thread; the reply is parsed there and results reach the UI
		// only as handler codes.
		new Thread(new Runnable() {

			public void run() {

				try {
					nameSpace = "http://tempuri.org/";
					methodName = "UserLogin";
					if (rl_cn.getVisibility() == View.VISIBLE) {
						Log.i("cyx", "登录接口被调用");
						// Set before the call so that a later code 7 knows which fields to
						// remember.
						logintype = 3;
						String customnum = et_customnum.getText().toString().replace(" ", "");
						Log.i("customnum", customnum);
						JSONObject param = new JSONObject();
						param.put("LoginType", 3);
						param.put("ClientCode", customnum);
						param.put("UserId", StaticBean.PushUserId);
						param.put("ChannelId", StaticBean.ChannelId);
						param.put("DeviceType", 3);
						String se = param.toString();
						System.out.println(se);
						values = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, se);

						if (values != null)
							parseLoginReply(values);
						// Code 2 is posted after any codes from parsing, so the handler runs 4,
						// then 7 or 8, then the dismissal; a null reply gives only 2, closing the
						// dialog with no message.
						handler.sendEmptyMessage(2);
					}				
					else {
						logintype = 2;
						String name = edtmail.getText().toString().trim();
						String pwd = edtpwd.getText().toString().trim();
						JSONObject param = new JSONObject();
						param.put("LoginType", 2);
						param.put("PhoneNumber", "");
						param.put("UserName", name);
						param.put("Password", pwd);
						param.put("UserId", StaticBean.PushUserId);
						param.put("ChannelId", StaticBean.ChannelId);
						param.put("DeviceType", 3);
						values = WebServiceUtil.CallWebService(StaticBean.URL,

						nameSpace, methodName, param.toString());				

						if (values != null)
							parseLoginReply(values);
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {

					// Any failure while building or sending the request is shown by code 5 with a
					// fixed message.
					e.printStackTrace();
					value = "网络通信异常，请稍后再试";
					handler.sendEmptyMessage(5);
				}
			}

		}).start();
	}


	// 解析登录返回结果
	public void parseLoginReply(String result) {
		// Posts 4 and then 7 or 8 on success, 5 on failure; a reply that is not JSON also reports
		// 5 with the network error text.
		if (result != null) {
			Log.i("login", result);
			try {
				JSONObject resjson = new JSONObject(result);
				// optString gives "" for a missing key, so a reply without IsSuccess counts as a
				// failure.
				suc = resjson.optString("IsSuccess");
				value = resjson.optString("ErrorMessage");

				if (suc.equals("true")) {
					StaticBean.USERID = resjson.optString("UserId");
					StaticBean.LOGINBOO = true;

					if (StaticBean.LOGINUP) {
						StaticBean.RETURNS = true;
						StaticBean.UP = true;
					}
					StaticBean.NAMEMOB = true;
					// CountService's static USERID is set before the service is started.
					CountService.USERID = resjson.optString("UserId");
					startService(new Intent(this, CountService.class));
					
					StaticBean.TITLE = resjson.optString("Title");
					StaticBean.ClientCode = resjson.optString("ClientCode");
					IsNewCustomer=resjson.optString("IsNewCustomer");
					
					System.out.println(resjson.optString("UserId")+"-----------");

					// Taken from the account field even for a customer-number login.
					StaticBean.USERNECHEN = edtmail.getText().toString();
					handler.sendEmptyMessage(4);
					if (cboremacc.isChecked()) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();
				value = "网络通信异常，请稍后再试";
				handler.sendEmptyMessage(5);
			}
		}
	}

	public void clickRegister(View view) {
		intent.setClass(this, RegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Also called directly from the handler, mainly to close any open progress dialog.
	 */
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	private void startProgressDialogs() {
		// An existing dialog is reused, so "auto login" is set only when this call creates the
		// dialog; nothing is shown while the activity is finishing.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("自动登录...");
		}
		if (!this.isFinishing()) {
			progressDialog.show();
		}
	}
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("正在登录...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the dialog makes the next start create a fresh one with its own message.
			progressDialog = null;

		}
	}

	class MyTask extends TimerTask { // 继承TimerTask

		@Override
		public void run() {
			// Clears first when the timer task fires.
			first = false; // 修改flag的值
		}

	}
}
