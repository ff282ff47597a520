/*
 * At process start, sets up the image loader and registers the crash handler unless StaticBean.URL
 * equals the one fixed service address.
 */
package com.mitevia.polypass.activity;

import android.app.Application;

import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;

public class PolyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		CommonUtils.initImageLoader(getApplicationContext());

		if (!"http://203.0.113.10/websrv/jeezcnsrv.asmx".equals(StaticBean.URL)) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			//注册崩溃异常捕获
			crashHandler.init(getApplicationContext());
		}
	}
}
