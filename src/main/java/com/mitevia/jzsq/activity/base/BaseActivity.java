/*
 * Removes the title bar, then lets the subclass build its screen in setUpViewAndData.
 */
package com.mitevia.jzsq.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 
 * 类名称：BaseActivity
 *
 * 功能说明：界面的父类：不显示标题栏，创建时调用子类的setUpViewAndData()设置布局和数据
 *
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the subclass sets its content view, as Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setUpViewAndData();
	}

	/** 设置布局、控件和数据 */
	protected abstract void setUpViewAndData();
}
