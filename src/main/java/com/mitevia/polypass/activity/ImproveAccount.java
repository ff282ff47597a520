/*
 * Opens the shared plain screen titled 完善账号, with no further content or logic.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：ImproveAccount
 *
 * 功能说明：完善登录账号（新客户用客户号登录成功后打开）
 *
 */
public class ImproveAccount extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("完善账号");
	}
}
