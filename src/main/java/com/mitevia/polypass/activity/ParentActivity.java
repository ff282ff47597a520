/*
 * Base class for the screens. onCreate registers each instance with ApplicationManager. Two
 * helpers build the window: setTopBarScreen sets a layout, writes the title into txtname and wires
 * top_img_back to finish. setPlainScreen applies setTopBarScreen to plain_screen and returns
 * tvContent.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitevia.polypass.R;

import com.mitevia.polypass.util.ApplicationManager;

/**
 * 各业务界面的父类：把界面登记到ApplicationManager，退出应用时一并关闭。
 * 不设置布局，子类在super.onCreate之后自行requestWindowFeature和setContentView
 */
public class ParentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationManager.pushActivity(this);
	}

	/** 带公共顶栏的界面：布局layout，标题title，返回键关闭界面 */
	protected void setTopBarScreen(int layout, CharSequence title) {
		// requestWindowFeature must come before setContentView, or the platform throws. Call this
		// helper once, before any other content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		((TextView) findViewById(R.id.txtname)).setText(title);
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 只有顶栏和一段文字的界面：标题为title，返回键关闭界面；返回显示文字的控件 */
	protected TextView setPlainScreen(CharSequence title) {
		// plain_screen must contain txtname, top_img_back and tvContent. Otherwise a lookup
		// returns null and the call on it throws.
		setTopBarScreen(R.layout.plain_screen, title);
		return (TextView) findViewById(R.id.tvContent);
	}
}
