/*
 * Shows a plain screen whose title is the caller's Tital string extra, null when that extra is
 * absent.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;

import com.mitevia.polypass.activity.ParentActivity;

/**
 * 
 * 类名称：LoadUrl
 *
 * 功能说明：网页界面，标题为调用者传入的Tital（如"管家沟通"）
 *
 */
public class LoadUrl extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen(getIntent().getStringExtra("Tital"));
	}
}
