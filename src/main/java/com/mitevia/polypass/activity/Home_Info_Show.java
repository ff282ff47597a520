/*
 * Displays one news item in a WebView, taken from the "HomeBean" extra or, when only an id
 * arrives, found by paging through the home news lists on a worker thread. All screen updates go
 * through one main-thread Handler. Message 1 shows the loading dialog, message 2 draws title, body
 * and date, and the other codes carry the signup count result, errors and the countdown redraw.
 * Signup counts are fetched on a background thread by getValue, which stores the shared limit and
 * posts a "Count,IsShow,State" string back. Tapping the signup area opens the login dialog or the
 * signup screen, and the count is re-read after login or raised from the signup result.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.ApplicationManager;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.DateUtil;
import com.mitevia.polypass.util.HomeUtils;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one news item passed in as the "HomeBean" extra (from a push, only its "contentId": the item is
 * looked up in the home's lists). For activity-type items it also queries
 * the server for the signup count and shows the signup controls.
 */
public class Home_Info_Show extends Activity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and overwritten from "LimitNumber" by each parsed
	 * server response. optInt gives 0 when the key is absent, and both full-capacity checks treat
	 * 0 as "no limit".
	 */
	public static int limitSignupNum; //报名人数限制
	private static final String tag = "Home_Info_Show";
	public static final String VERSION = Build.VERSION.RELEASE;
	public static final TextSize[] FONT_SIZES = { TextSize.SMALLER,
			TextSize.NORMAL, TextSize.LARGER };
	private ImageButton btnback, btnmenu;
	private TextView titleName;
	private CustomProgressDialog progressDialog;
	private HomeBean homeInfo;
	private Intent intent;
	private TextView txtname, txtdate, txtleft;
	private WebView txtinfo;
	private String title = null;
	private String info = null;
	private String img = null;
	private String date = null;
	private LinearLayout layimg;
	private TextView txttitle;
	private ImageView homeimg;
	private int i = 0;
	private Handler handler;
	private boolean isLoginReturn = false;
	private View laySignUp;
	private  TextView tvSignupRemainTime; //报名剩余时间
	private  TextView tvAlreadySignupNum;//已报名人数
	private  TextView tvIWillSignup;//我要报名
	private  int signupPersonNum;//报名人数
	private  boolean isSignup;//是否报名 

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits every operation on the main thread under StrictMode, except when the release
		// string is exactly "2.2".
		if (!VERSION.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_info_show);
		homeInfo = (HomeBean) getIntent().getSerializableExtra("HomeBean");
		// Decides further down whether the item must be looked up by id or whether only its signup
		// count is needed.
		final boolean onlyId = homeInfo == null;
		if (onlyId) { // 从推送打开时只带资讯ID
			homeInfo = new HomeBean();
			// A missing extra gives id 0, which the lookup then searches for like any other id.
			homeInfo.setContentID(getIntent().getIntExtra("contentId", 0));
		}
		// Forces activity handling, so the countdown and the count query run for items opened from
		// the signup list.
		if(getIntent().getBooleanExtra("isFromMySignupActivity", false)){
			homeInfo.sethIsActivity(true);
		}
		findViews();
		// Created on the main thread, so it runs there. It is built after findViews because every
		// case touches views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					startProgressDialog();
					break;
				case 2:
					stopProgressDialog();
					Log.e(tag, "HomeBean="+homeInfo.toString());
					txtname.setText(homeInfo.getHtitle());
					info = homeInfo.getHinfo();
					if (!"".equals(info)) {
						WebSettings settings = txtinfo.getSettings();
						// These settings replace the ones set in findViews (overview mode and zoom
						// controls on) each time message 2 is handled.
						settings.setLoadWithOverviewMode(false);
						settings.setBlockNetworkImage(false);
						settings.setSupportZoom(false);
						settings.setBuiltInZoomControls(false);
						txtinfo.getSettings().setBuiltInZoomControls(false);
						txtinfo.loadDataWithBaseURL(null, info, "text/html",
								"utf-8", null);
						txtinfo.getSettings().setJavaScriptEnabled(true);
						txtinfo.setClickable(false);
					}
					if(homeInfo.ishIsActivity()){
						// Only activity items switch the date to left alignment and start the
						// countdown loop.
						txtdate.setGravity(Gravity.LEFT);//更改布局样式
						tvSignupRemainTime.setVisibility(View.VISIBLE);
						refreshSignupRemainTime(); //刷新剩余报名时间
					}
					txtdate.setText(DateUtil.getCommonDate(homeInfo.getHdate()));
					break;
				case IConstant.Msg_Refresh_Signup_Remain_Time:
					refreshSignupRemainTime(); //刷新剩余报名时间
					break;
				case IConstant.Msg_Not_Bind_Client_Code:
					ToastUtil.toastShort(Home_Info_Show.this,"没有绑定客户号");
					break;
				case IConstant.Msg_Request_Info_Success: //查询已报名人数
					String personNumState = (String)msg.obj;
					// Example: "12,true,1" sets the count to 12, shows the signup area and labels
					// the button "已报名". Index 2 exists because getValue always joins three fields,
					// and Count must parse as an integer.
					signupPersonNum = Integer.parseInt(personNumState.split(",")[0]);
					tvAlreadySignupNum.setText(signupPersonNum + "人");
					// Matches "true" anywhere in the joined string, not only in the IsShow field.
					if(personNumState.contains("true")){//开放报名
						laySignUp.setVisibility(View.VISIBLE);
					}
					if("1".equals(personNumState.split(",")[2])){ //已报名
						tvIWillSignup.setText("已报名");
					}else if(limitSignupNum != 0 &&signupPersonNum >= limitSignupNum){
						tvIWillSignup.setText("人数已满");
					}
					
					break;
				case IConstant.Msg_Server_Error:
					ToastUtil.toastShort(Home_Info_Show.this,msg.obj+"");
					break;
				default:
					break;
				}
			}
		};
		// After handler is set: the worker posts the count to it.
		if (onlyId) {
			findNewsById();
		} else if(homeInfo.ishIsActivity()){ //是活动类型的新闻
			getSignupPersonNum(); //查询已报名人数
		}
		ApplicationManager.pushActivity(this);
	}


	/**
	 * 刷新剩余报名时间
	 */
	private void refreshSignupRemainTime() {
		// The text produced here is what IWillSignup later compares with "报名还未开始" and "报名已结束".
		tvSignupRemainTime.setText(DateUtil.getRemainTime(homeInfo.gethSignupStartTime(), homeInfo.gethSignupEndTime()));
		Log.e(tag, "signupStartTime="+DateUtil.getCommonDate(homeInfo.gethSignupStartTime())+",signupEndTime="+DateUtil.getCommonDate(homeInfo.gethSignupEndTime()));
		// Text starting with "剩余" means signup is still open, so the countdown is redrawn every
		// 60000 ms. Any other text ends the loop. A pending redraw is dropped first, so one loop runs
		// however often the screen resumes, and onDestroy ends it.
		handler.removeMessages(IConstant.Msg_Refresh_Signup_Remain_Time);
		if(tvSignupRemainTime.getText().toString().trim().startsWith("剩余")){//刷新时间
			handler.sendEmptyMessageDelayed(IConstant.Msg_Refresh_Signup_Remain_Time, 60000);
		}
	}


	@Override
	protected void onResume() {
		// Each resume redraws the item from homeInfo as it stands about 500 ms later.
		getData();
		// The flag stays set until a resume finds the user logged in, so the count is re-queried
		// once, after a successful login.
		if(isLoginReturn){
			if(CommonUtils.isLogin()){
				isLoginReturn = false;
				getSignupPersonNum();
			}
		}
		super.onResume();
	}


	/**
	 * 加载控件
	 */
	private void findViews() {
		titleName = (TextView) findViewById(R.id.txtname);
		titleName.setText("详情");

		txtname = (TextView) findViewById(R.id.homeinfotitle);
		TextPaint tp = txtname.getPaint();
		tp.setFakeBoldText(true);
		btnback = (ImageButton) findViewById(R.id.top_img_back);

		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);

		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		
		txtinfo = (WebView) findViewById(R.id.homeinfo);
		txtinfo.getSettings().setJavaScriptEnabled(true);

		txtinfo.getSettings().setBuiltInZoomControls(true);
		txtinfo.getSettings().setUseWideViewPort(true);
        txtinfo.setBackgroundColor(0);

        txtinfo.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
	 
        txtinfo.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		homeimg = (ImageView) findViewById(R.id.homeinfoimg);
		txtdate = (TextView) findViewById(R.id.homeinfodate);
		laySignUp = findViewById(R.id.laySignUp);
		laySignUp.setOnClickListener(this);
		tvSignupRemainTime = (TextView) findViewById(R.id.tvSignupRemainTime);
		tvAlreadySignupNum = (TextView) findViewById(R.id.tvAlreadySignupNum);
		tvIWillSignup = (TextView) findViewById(R.id.tvIWillSignup);
	}

	public void getData() {
		// In id-only mode the delayed message 2 may draw the still-empty bean. findNewsById sends
		// message 2 again once the real item is found.
		handler.sendEmptyMessage(1);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(2);
			}
		}, 500);
	}

	/**
	 * 返回
	 */
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Home_Info_Show.this.finish();
		}
	}

	/**
	 * Values are percentages. FONT_SIZES holds three of them.
	 */
	public enum TextSize {
		SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);
		TextSize(int size) {
			value = size;
		}
		int value;
	}


	/**
	 * 图片相关参数设置
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				URL url = new URL(source);
					drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				return drawable;
			}
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			drawable.setBounds(0, 0, w, h);
			return drawable;
		}
	};

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Ends the once-a-minute countdown loop, so no redraw is posted after the screen is gone.
		handler.removeMessages(IConstant.Msg_Refresh_Signup_Remain_Time);

		super.onDestroy();
	}

	/**
	 * Reuses an existing dialog. stopProgressDialog clears the field, so the next call creates a
	 * fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 判断条件， 弹出提示文字，或打开报名页面
	 */
	private void IWillSignup(){
		// Checks run in order: not started, ended, already signed up, full. Only when all of them
		// fail does the signup screen open.
		String signupRemainTime = tvSignupRemainTime.getText().toString().trim();
		 if("报名还未开始".equals(signupRemainTime)){
			 ToastUtil.toastShort(this, "报名还未开始");
		}else if("报名已结束".equals(signupRemainTime)){
			ToastUtil.toastShort(this, "报名已结束");
		}else if("已报名".equals(tvIWillSignup.getText().toString().trim())) {
			ToastUtil.toastShort(this, "你已报名");
		}else if(limitSignupNum != 0 && limitSignupNum <= signupPersonNum){
			ToastUtil.toastShort(this, "报名人数已满");
		}else{
			//打开报名页面
			Intent signupIntent = new Intent(this,CommunityAcitivitySignUpActivity.class);
			signupIntent.putExtra("newsId", homeInfo.getContentID());
			// Example: a limit of 30 with 12 signed up passes 18. With a limit of 0 the value
			// passed is zero or negative.
			signupIntent.putExtra("remianSignupNum", limitSignupNum - signupPersonNum);
			startActivityForResult(signupIntent, IConstant.RequestCode_Signup_Number);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.laySignUp:
			// The network check comes before the login check, so an offline tap never opens the
			// login dialog.
			if (!CommonUtils.isNetworkAvailable(this)) {
				ToastUtil.toastShort(this, "没有连接网络");
				return;
			}
			if(CommonUtils.isLogin()){
				IWillSignup();	
			}else{
				Intent intent = new Intent(this, RegisterDialog.class);
				StaticBean.ACTNUM = 0;
				StaticBean.RETURNS = false;
				startActivity(intent);
				// Read in onResume to re-query the count after returning from the login dialog.
				isLoginReturn = true;
			}
							
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == IConstant.RequestCode_Signup_Number && resultCode == RESULT_OK){
			// Example: "2" raises a count of 12 to 14 and relabels the button. An empty or missing
			// value changes nothing.
			String signupNum = data.getStringExtra("signupNum");
			Log.e(tag, "signupNum="+signupNum);
			if(!TextUtils.isEmpty(signupNum)){
				isSignup = true;
				signupPersonNum+=Integer.parseInt(signupNum);
				tvAlreadySignupNum.setText(signupPersonNum + "人");
				tvIWillSignup.setText("已报名");
			}
		}
	}
	
	/**
	 * 查询已报名人数
	 */
	private void getSignupPersonNum() {
		// When offline, no query is made, so the signup area stays hidden.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetActivityRegiterCount";
		JSONObject param = new JSONObject();
		try {
			if(CommonUtils.isLogin()){
				// A logged-out user is sent as UserId 0, and the server's State field then decides
				// the "已报名" label.
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
			}else{
				param.put("UserId", 0);
			}
			param.put("NewsId",homeInfo.getContentID() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(tag, "param="+param.toString());
		// The reply is parsed on a worker thread and reaches the handler as
		// Msg_Request_Info_Success, Msg_Not_Bind_Client_Code or Msg_Server_Error.
		getValue(StaticBean.URL, nameSpace, methodName, param.toString(), IConstant.Web_Request_Info);

	}
	/**
	 * 只带资讯ID时：在首页各类资讯列表（默认小区）中逐页查找该ID，找到后如从列表打开时一样显示
	 */
	private void findNewsById() {
		final JSONObject param = new JSONObject();
		try {
			// Built on the main thread; only the worker changes typeName and pageNumber after
			// this.
			param.put("UserID", TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.valueOf(StaticBean.USERID));
			param.put("communityID", CommonUtils.getDefaultCommunity(this).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Searches the three types in this order, paging from 0 until a page comes
					// back empty. Any exception ends the whole search and is only logged, leaving
					// the empty item on screen.
					for (String type : new String[] { Home.TONGZHI_GONGGAO, Home.SHEQU_HUODONG, Home.XINWEN_REDIAN }) {
						param.put("typeName", type);
						for (int page = 0;; page++) {
							param.put("pageNumber", page);
							List<HomeBean> list = HomeUtils.getNewsList(WebServiceUtil.CallWebService(StaticBean.URL,
									"http://tempuri.org/", "GetNewsList", param.toString()));
							if (list.isEmpty()) {
								break;
							}
							for (final HomeBean bean : list) {
								if (bean.getContentID() == homeInfo.getContentID()) {
									// homeInfo is replaced on the main thread, and the count query
									// starts there, only for activity items.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											homeInfo = bean;
											handler.sendEmptyMessage(2);
											if (homeInfo.ishIsActivity()) {
												getSignupPersonNum();
											}
										}
									});
									// Ends both loops and the thread at the first id match.
									return;
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e(tag, "findNewsById: " + e);
				}
			}
		}).start();
	}

	/**
	 * 服务器请求连接
	 */
	private void getValue(final String url,final String nameSpace,final String methodName,final String param,final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = WebServiceUtil.CallWebService(url, nameSpace,
							methodName, param);
					Log.e("Home_Info_Show", "valcity="+response);
					// A null response is dropped without a message. The limit below is stored for
					// any parsable reply, whatever its success flag or request type.
					if (response!=null) {
						JSONObject item;
						try {
							item = new JSONObject(response);
							String success=item.optString("IsSuccess");
							String error=item.optString("ErrorMessage");
							limitSignupNum =item.optInt("LimitNumber"); //报名人数限制
							// Web_Request_Info is the only request type acted on.
							if(num == IConstant.Web_Request_Info){// 查询已报名人数
								if(success.equals("true")){
									handler.obtainMessage(IConstant.Msg_Request_Info_Success,item.optString("Count") + ","
											+ item.optString("IsShow") + "," + item.optString("State")).sendToTarget();
								}else{
									// IsRightUser "false" shows the not-bound toast. Any other
									// failure shows the server's ErrorMessage.
									if("false".equals(item.optString("IsRightUser"))){
										 handler.sendEmptyMessage(IConstant.Msg_Not_Bind_Client_Code);
									}else{
										handler.obtainMessage(IConstant.Msg_Server_Error,error).sendToTarget();
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
				
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}).start();
	}


}
