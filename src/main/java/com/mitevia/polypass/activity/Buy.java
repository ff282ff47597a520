/*
 * Sets the home screen's return tab to shopping, then titles the plain screen by mapping the
 * loadType extra to a string resource.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;

import com.mitevia.polypass.R;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Buy
 *
 * 功能说明：购物（首页购物栏的周边商家、特供、垂直电商打开），extra "loadType"为要显示的类别：
 * around_seller、goods_category、vertical_list。返回首页时回到购物栏
 *
 */
public class Buy extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首页onRestart时切到购物栏
		PolyMainActivity.backToWhichPage = PolyMainActivity.Back_Shopping;

		String loadType = getIntent().getStringExtra("loadType");
		// An unrecognised loadType is used as the title itself. A missing extra leaves the title
		// null.
		String title = loadType;
		if ("around_seller".equals(loadType)) {
			title = getString(R.string.zhoubianshangjia);
		} else if ("goods_category".equals(loadType)) {
			title = getString(R.string.baolitegong);
		} else if ("vertical_list".equals(loadType)) {
			title = getString(R.string.chuizhidianshang);
		}
		setPlainScreen(title);
	}
}
