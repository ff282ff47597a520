/*
 * Shows the plain screen titled 我的发布. The static isEditDeal flag sits here, so other screens can
 * set it without an instance.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 类名称：MyPublishInfoActivity
 *
 * 功能说明：我的发布界面
 *
 */
public class MyPublishInfoActivity extends ParentActivity {

	/** 发布页面修改了一条信息后置为true */
	public static boolean isEditDeal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("我的发布");

	}
}
