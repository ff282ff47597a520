/*
 * Shows the retrieve-password screen through ParentActivity.setPlainScreen, whose only set-up here
 * is the 找回密码 title.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Retrieve_Pwd
 *
 * 功能说明：找回密码（登录界面的“忘记密码”打开）
 *
 */
public class Retrieve_Pwd extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("找回密码");
	}
}
