/*
 * Lists the user's bound client codes. After a network check, it shows a progress dialog and calls
 * GetUserClientCodeList on a worker thread. The main-thread Handler always dismisses the dialog
 * first. It then fills the ListView with the code strings, or toasts that there are none, or
 * toasts the error. The dialog is created lazily and nulled when stopped, and onDestroy also stops
 * it so it isn't left on a finished activity.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.ListviewAdapter;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能说明：已绑定的客户号：列出用户绑定的全部客户号（GetUserClientCodeList，每行显示ClientCodeWithCommunity）
 */
public class ClientCodeList extends ParentActivity {
	private ListView lvClientCode;
	private CustomProgressDialog progressDialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarScreen(R.layout.client_code_list, "已绑定的客户号");
		lvClientCode = (ListView) findViewById(R.id.lvClientCode);
		// 0:显示客户号列表 1:没有客户号 2:获取失败，obj为错误信息
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				switch (msg.what) {
				case 0:
					// Only the case-0 sender puts an object here, and it is always an
					// ArrayList<String>; the unchecked cast relies on that.
					lvClientCode.setAdapter(new ListviewAdapter(ClientCodeList.this, (ArrayList<String>) msg.obj));
					break;
				case 1:
					ToastUtil.toastShort(ClientCodeList.this, "暂无绑定的客户号");
					break;
				case 2:
					ToastUtil.toastShort(ClientCodeList.this, msg.obj + "");
					break;
				}
			}
		};
		getClientCodes();
	}

	private void getClientCodes() {
		// Returns before the dialog is shown, so nothing needs dismissing and no request is made.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticBean.USERID);
					String response = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/",
							"GetUserClientCodeList", param.toString());
					JSONObject item = new JSONObject(response);
					if ("true".equals(item.optString("IsSuccess"))) {
						ArrayList<String> codes = new ArrayList<String>();
						// getJSONArray throws when ClientCodes is missing, and the catch reports
						// that as the network error.
						JSONArray jsonArray = item.getJSONArray("ClientCodes");
						for (int i = 0; i < jsonArray.length(); i++) {
							// optString gives "" for a missing field, so such an entry shows as a
							// blank row.
							codes.add(jsonArray.getJSONObject(i).optString("ClientCodeWithCommunity"));
						}
						if (codes.size() > 0) {
							handler.obtainMessage(0, codes).sendToTarget();
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.obtainMessage(2, item.optString("ErrorMessage")).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2, "网络通信错误").sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// If the worker posts after this, stopProgressDialog finds null and does nothing.
		stopProgressDialog();
		super.onDestroy();
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("正在获取客户号列表...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field makes the next startProgressDialog build a fresh dialog instead of
			// reusing a dismissed one.
			progressDialog = null;
		}
	}
}
