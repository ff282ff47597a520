/*
 * Opens the shared plain screen titled 我的, and nothing more.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：My
 *
 * 功能说明：个人中心（已登录时点首页右上角打开）
 *
 */
public class My extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("我的");
	}
}
