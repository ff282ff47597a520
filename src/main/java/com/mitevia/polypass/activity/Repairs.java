/*
 * Opens the shared plain screen titled 在线报修, with no further content.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Repairs
 *
 * 功能说明：在线报修（首页“在线报修”打开，需登录）
 *
 */
public class Repairs extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("在线报修");
	}
}
