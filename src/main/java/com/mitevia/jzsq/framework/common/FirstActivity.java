/*
 * Runs the first tab screen. initData and every onResume load URL data for typeId through
 * getUrlData. initData also sets up an InformUtil and starts locating when no default community
 * name is stored. Under three listed package names, onCreate also asks the web service for the
 * current privacy-agreement version and compares it with the one stored in SharedUtil. When they
 * differ, or when the request fails and nothing has been stored yet, it shows the agreement
 * dialog, whose buttons open the terms, save the accepted version, or close this screen.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.activity.Agreement;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.jzsq.util.InformUtil;
import com.mitevia.polypass.util.SharedUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends BaseTabActivity {
	/**
	 * methodName and nameSpace are only assigned inside GetExplainConfigure and handed to the
	 * WebServiceRequest; they keep their last values afterwards.
	 */
	private String methodName;//执行的方法名称
	private String nameSpace;//命名空间
	/**
	 * The only type id this class passes to getUrlData, both in initData and on every resume.
	 */
	private int typeId = 420;
	
    @Override
    protected String getActivityName() {
        return FirstActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement check runs only when the installed package name matches one of these
        // three; any other build never contacts the service here.
        if(CommonUtils.isPackageName(getApplicationContext(), "com.lanvezo.LMactivity")
        		|| CommonUtils.isPackageName(getApplicationContext(), "com.lanvezo.GHactivity")
        		|| CommonUtils.isPackageName(getApplicationContext(), "com.lanvezo.YueHuaactivity")) {
        	GetExplainConfigure();
        }
    }

    @Override
    protected void initData() {
    	getUrlData(FirstActivity.this,typeId);
    	informUtil = new InformUtil(FirstActivity.this, 1);
		informUtil.init_View();
		// TextUtils.isEmpty covers both a null and an empty name, so either case triggers
		// startToLocate(false).
		if (TextUtils.isEmpty(CommonUtils.getDefaultCommunity(FirstActivity.this).getName())) {
			startToLocate(false);
		}
    }
    
    /**
	 * 获取协议版本号
	 */
	private void GetExplainConfigure() {
		// 获取执行的方法以及命名空间
		methodName = "GetExplainConfigure";
		nameSpace = "http://tempuri.org/";
		// 传入参数
		JSONObject mJSONObject = new JSONObject();
		try {
			// When nothing has been saved, the stored version reads back as the default "0". The
			// error paths below test for that same "0" to decide whether to force the dialog.
			mJSONObject.put("Version", SharedUtil.getAgreementVersion(FirstActivity.this, "0"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// 创建请求
		WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, mJSONObject.toString());
		webServiceRequest.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject data = new JSONObject(response.toString());
					String version = data.optString("Version");
					// An empty Version, or one equal to the stored value, shows nothing. Any other
					// value shows the dialog: for example, server "2.0" against stored "1.0" opens
					// it, and "2.0" is saved on confirm.
					if(TextUtils.isEmpty(version) || version.equals(SharedUtil.getAgreementVersion(FirstActivity.this, "0"))) {
						
					} else {
						ShowAgreement(version);
					}
				} catch (JSONException e) {
					// If the response cannot be parsed, the dialog is forced with version "1.0",
					// but only while the stored version is still the default "0". A device that
					// has stored any version is not prompted.
					if(SharedUtil.getAgreementVersion(FirstActivity.this, "0").equals("0")) {
						ShowAgreement("1.0");
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(RequestException requestException) {
				// Same fallback as a parse failure: a request error shows the dialog as version
				// "1.0" only while the stored version is still "0".
				if(SharedUtil.getAgreementVersion(FirstActivity.this, "0").equals("0")) {
					ShowAgreement("1.0");
				}
			}
		});
		RequestManager.getInstance().performRequest(webServiceRequest);
	}
	
	/**
	 * 隐私协议提醒
	 */
	private void ShowAgreement(final String Version) {
		try {
			// The four static CommonUtils views below get their listeners only after
			// showYSXYDialog has run. The whole setup sits in a try, so any failure is only
			// logged.
			CommonUtils.dismissInfoNoticeDialog();
			CommonUtils.showYSXYDialog(FirstActivity.this, getString(R.string.app_name));
			CommonUtils.tvYHXY.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 and Type 2 open the same Agreement screen with different extras. This
					// code does not dismiss the dialog, so it stays open behind that screen.
					Intent intent = new Intent(FirstActivity.this, Agreement.class);
					intent.putExtra("Type", 1);
					startActivity(intent);
				}
			});
			CommonUtils.tvYSZC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FirstActivity.this, Agreement.class);
					intent.putExtra("Type", 2);
					startActivity(intent);
				}
			});
			CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving the accepted Version makes the next check find an equal value and
					// skip the dialog; the first-in flag is cleared at the same time.
					SharedUtil.setAgreementVersion(FirstActivity.this, Version);
					SharedUtil.setSharedIsFirstIn(FirstActivity.this, false);
					CommonUtils.dismissInfoNoticeDialog();
				}
			});
			CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.dismissInfoNoticeDialog();
					// Declining saves no version, so the dialog comes back on the next check, and
					// this screen is closed.
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    protected void onResume() {
    	// URL data for typeId is reloaded on every resume, before the base class's onResume runs.
    	getUrlData(FirstActivity.this,typeId);
    	super.onResume();
    }
}
