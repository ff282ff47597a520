/*
 * Opens the shared plain screen titled 房屋租售, with no further content or logic.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 
 * 项目名称：polypass
 *
 * 类名称：HouseRentAndSellActivity
 *
 * 功能说明：房屋租售（首页“房屋租售”打开）
 *
 */
public class HouseRentAndSellActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("房屋租售");
	}
}
