/*
 * Opens the shared plain screen titled 便民服务 and adds nothing else.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：BianMinFuWu
 *
 * 功能说明：便民服务（首页“便民服务”打开，需登录）
 *
 */
public class BianMinFuWu extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("便民服务");
	}
}
