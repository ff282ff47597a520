/*
 * Shows the visitor pass history screen through ParentActivity.setPlainScreen, setting only the
 * 访客通行记录 title.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 类名称：VisitorPassHistoryActivity
 *
 * 功能说明：访客通行记录界面，由访客通行界面的菜单按钮打开
 *
 */
public class VisitorPassHistoryActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("访客通行记录");

	}
}
