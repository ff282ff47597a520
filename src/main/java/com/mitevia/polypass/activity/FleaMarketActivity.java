/*
 * Opens the shared plain screen titled 跳蚤市场, with no further content or logic.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：FleaMarketActivity
 *
 * 功能说明：跳蚤市场（首页“跳蚤市场”打开，需登录）
 *
 */
public class FleaMarketActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("跳蚤市场");
	}
}
