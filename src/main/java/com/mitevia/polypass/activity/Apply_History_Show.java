/*
 * Shows a user's repair-request history for a date range: the dates come from the launching
 * intent, a web-service call fetches the list on worker threads, and the result fills a ListView
 * whose rows open a detail screen. Worker threads do not touch views; they report to uiHandler
 * with codes 0 (show progress), 1 (list ready), 2 (server error text) and 3 (nothing found or
 * failure). Code 1 is passed on to MyHandler, which binds the adapter, so both handlers must exist
 * before getData runs.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.Apply_History_Show_Adapter;
import com.mitevia.polypass.bean.ApplyBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Apply_History_Show extends Activity {
	
	private static final String tag = "Apply_History_Show";// log tag
	public static final String VERSION = Build.VERSION.RELEASE;// 版本信息

	private ImageButton btnback;// 返回按钮
	private TextView txttitle;// 标题文字
	private TextView txtleft;// 标题左边
	private ImageButton btnmenu;// 标题右边
	private TextView txtsucmail;
    private ListView complaint;
	private Handler uiHandler;//用于网络访问得返回id
	private Apply_History_Show_Adapter adapter;// complaint adapter
    private List<ApplyBean> complist;
	public MyHandler handler;
	private Intent intent;
	
	private CustomProgressDialog progressDialog;//自定义进度框
	private String response = null;// 网络请求返回json
	/**
	 * Holds the server's ErrorMessage, which code 2 shows in a toast.
	 */
	private String result = null;// 网络请求返回
	private String nameSpace;// webservice名称空间
	private String methodName;// webservice方法名
	/**
	 * Filled from the intent extras "ymd" and "endymd"; if an extra is missing the date is null,
	 * and JSONObject.put then leaves that key out of the request.
	 */
	private String ymd = null;//开始时间
	private String endymd = null;//结束时间
	private ApplyBean comp;//得到的bean
	
	
	//以下用于android版本判断
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//用于版本2.2之上解决第一次网络访问
		if (!VERSION.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complaint_history_show);
		findViews();
		
		// Built on the main thread, so its handleMessage runs there and may update the dialog and
		// show toasts.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog();
					break;
				case 1:
					{
					// Repackages complist in a Bundle for MyHandler, which binds it to the list;
					// the Serializable cast depends on the parser returning a serializable list.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) complist);
					message.setData(bundle);
					handler.sendMessage(message);
					break;
				}
				case 2:
					// result is assigned in getValue before code 2 is sent, so the toast shows the
					// server's message.
					Toast.makeText(Apply_History_Show.this, result + "", 3000)
							.show();
					stopProgressDialog();
					break;
				case 3:
					Toast.makeText(Apply_History_Show.this, "没有相关的咨询信息！",3000)
							.show();
					stopProgressDialog();
					break;
				}
			}
		};
		// Must be assigned before getData, because code 1 forwards to this handler.
		handler = new MyHandler();
		getData();
	}
	
	/**
	 * 描述：查找控件
	 */
	public void findViews() {
		
		// The date range is read here so that getData, which runs after findViews, can send it.
		intent = getIntent();
		ymd =intent.getStringExtra("ymd");
		endymd=intent.getStringExtra("endymd");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("我的报修申请");
		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		complaint = (ListView) findViewById(R.id.complaint);
		complaint.setOnItemClickListener(new ItemClickEvent());
	}
	
	
	/**
	 * 
	 * 描述：点击返回按钮
	 */
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 
	 * 描述：获取对方法名和名称空间进行赋值
	 */
	public void getData() {
		// The show request goes through uiHandler like every other status, so the dialog opens on
		// the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				uiHandler.sendEmptyMessage(0);//显示等待对话框
			}
		}).start();
		nameSpace ="http://tempuri.org/";
		methodName = "GetRequestServiceList";// 获取的方法名
		String userid = StaticBean.USERID;
		JSONObject param = new JSONObject();
		try {
			param.put("userid",userid);
			param.put("StartDate", ymd);
			param.put("EndDate",endymd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Builds a body with "userid", "StartDate" and "EndDate" and sends it as one JSON string.
		getValue(StaticBean.URL, nameSpace, methodName, param.toString());
	}

	/**
	 * 
	 * 描述：网络请求，包括URL，方法名，名称空间，参数
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Blocks this worker until the call returns; a null response or any exception
					// ends in code 3.
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);

					if (response != null) {//判断网络连接是否成功
						Log.e(tag, "valcity=" + response);
						try {
							JSONObject jsonobj = new JSONObject(response);
							String suc = jsonobj.optString("IsSuccess");
							result = jsonobj.optString("ErrorMessage");

							// optString returns an empty string for a missing key, so an absent
							// IsSuccess falls to code 2 with whatever ErrorMessage holds.
							if (suc.equals("true")) {
								getCompHistory(response);
								
							} else {
								uiHandler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							uiHandler.sendEmptyMessage(3);
						}
					} else {
						uiHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 
	 * 描述：获取列表信息
	 */
	public void getCompHistory(final String json) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					complist = new ArrayList<ApplyBean>();
					// Parses the same response into beans; an empty list is reported as code 3
					// instead of showing an empty list.
					complist = SQTUtil.getRequestServiceList(json);

					if (complist.size() > 0) {
						uiHandler.sendEmptyMessage(1);
					} else {
						uiHandler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = new Bundle();
			// Reads the list that uiHandler's code 1 put under the key "list".
			List<ApplyBean> list = (List<ApplyBean>) msg.getData()
					.getSerializable("list");
			adapter = new Apply_History_Show_Adapter(Apply_History_Show.this, list);
			complaint.setAdapter(adapter);
			// Closes the progress dialog once the list is shown.
			stopProgressDialog();
		}
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(Apply_History_Show.this, Apply_History_Info.class);
			Bundle b = new Bundle();
			// position indexes complist, the list forwarded to the adapter, so the tapped row's
			// bean is handed to the detail screen.
			b.putSerializable("applyBean", complist.get(position));
			intent.putExtras(b);
			startActivity(intent);
		}

	}


	@Override
	protected void onDestroy() {
		// Dismisses the dialog first so it does not stay attached to a finished activity.
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * 描述：开启对话框
	 */
	private void startProgressDialog() {
		// Created on first use and reused until stopProgressDialog clears it; the next call then
		// builds a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 描述：stop对话框
	 */
	private void stopProgressDialog() {
		// Calling this again after a dismissal does nothing, because the field is then null.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
