/*
 * Fetches the first page of news titles for the user's default community on a background thread,
 * then fills the layout layInform with one clickable single-line TextView per item. init_View
 * builds the JSON request on the calling thread, and a worker thread calls GetNewsList. Only a
 * reply whose IsSuccess is the string "true" is parsed and handed to show, through runOnUiThread.
 * Tapping a row passes that row's HomeBean to Home_Info_Show.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvezo.activity.R;
import com.mitevia.polypass.activity.Home;
import com.mitevia.polypass.activity.Home_Info_Show;
import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.HomeUtils;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名称：InformUtil
 *
 * 功能说明：在界面的layInform中列出默认小区的资讯标题（GetNewsList第一页），点击打开详情Home_Info_Show；
 * type为1时是通知公告，2为社区活动，3为新闻热点
 *
 */
public class InformUtil {
	/**
	 * Indexed by type - 1, so type 1 picks TONGZHI_GONGGAO and type 3 picks XINWEN_REDIAN.
	 */
	private static final String[] typeNames = { Home.TONGZHI_GONGGAO, Home.SHEQU_HUODONG, Home.XINWEN_REDIAN };
	private final Activity activity;
	private final int type;

	public InformUtil(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	/** 在子线程中取资讯，取到后显示 */
	public void init_View() {
		final JSONObject param = new JSONObject();
		try {
			// An empty USERID is sent as 0; any other value must parse as an integer.
			param.put("UserID", TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.valueOf(StaticBean.USERID));
			// A type outside 1 to 3 throws ArrayIndexOutOfBoundsException here, which the
			// JSONException catch does not catch.
			param.put("typeName", typeNames[type - 1]);
			param.put("pageNumber", 0);
			param.put("communityID", CommonUtils.getDefaultCommunity(activity).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String reply = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "GetNewsList",
							param.toString());
					// Any other reply is dropped without a message, so the rows already shown stay
					// as they were.
					if ("true".equals(new JSONObject(reply).optString("IsSuccess"))) {
						final List<HomeBean> list = HomeUtils.getNewsList(reply);
						// Views may only be touched on the UI thread, so the parsed list is handed
						// over there before show runs.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								show(list);
							}
						});
					}
				} catch (Exception e) {
					// Network, parse and response errors all end here, and only the log records
					// them.
					Log.e("InformUtil", "init_View: " + e);
				}
			}
		}).start();
	}

	private void show(List<HomeBean> list) {
		LinearLayout layInform = (LinearLayout) activity.findViewById(R.id.layInform);
		// Clearing first makes a repeated init_View replace the rows instead of adding to them.
		layInform.removeAllViews();
		for (final HomeBean bean : list) {
			TextView tv = new TextView(activity);
			tv.setPadding(24, 16, 24, 16);
			tv.setSingleLine(true);
			tv.setText(bean.getHtitle());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, Home_Info_Show.class);
					intent.putExtra("HomeBean", bean);
					activity.startActivity(intent);
				}
			});
			layInform.addView(tv);
		}
	}
}
