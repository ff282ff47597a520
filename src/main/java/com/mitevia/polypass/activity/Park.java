/*
 * Opens the shared plain screen titled 停车缴费, with no further content.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Park
 *
 * 功能说明：停车缴费（推送指定tck时启动后打开）
 *
 */
public class Park extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("停车缴费");
	}
}
