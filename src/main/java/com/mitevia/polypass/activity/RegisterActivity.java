/*
 * Opens the shared plain screen titled 注册, with no further content.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：RegisterActivity
 *
 * 功能说明：注册界面（登录界面和登录提示中的“注册”打开）
 *
 */
public class RegisterActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("注册");
	}
}
