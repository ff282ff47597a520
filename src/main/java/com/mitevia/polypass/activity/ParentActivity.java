package com.mitevia.polypass.activity;

import android.app.Activity;
import android.os.Bundle;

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
}
