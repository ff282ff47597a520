/*
 * Shows the on-sale projects screen through ParentActivity.setPlainScreen, with the 在售项目 title as
 * the only set-up done here.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：SellingProjectActivity
 *
 * 功能说明：在售项目（首页“在售项目”打开）
 *
 */
public class SellingProjectActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("在售项目");
	}
}
