/*
 * Shows a plain screen titled privacy policy when the Type extra is 2, otherwise, including when
 * absent, user agreement.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;

import com.mitevia.polypass.activity.ParentActivity;

/**
 * 
 * 类名称：Agreement
 *
 * 功能说明：协议界面，Type为1时是用户协议，为2时是隐私政策
 *
 */
public class Agreement extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen(getIntent().getIntExtra("Type", 1) == 2 ? "隐私政策" : "用户协议");
	}
}
