/*
 * Dialog-style screen offering two choices. Each choice starts another screen and finishes this
 * one, so the prompt doesn't stay on the back stack. It extends Activity directly, so unlike
 * ParentActivity screens it is not pushed to ApplicationManager.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.StaticBean;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：RegisterDialog
 *
 * 功能说明：登录提示（对话框样式）：未登录时点需要登录的功能弹出，可选“登录”或“注册”。
 * 登录：打开登录界面并显示登录表单（Login.logins不为0），登录成功后登录界面关闭（FINISH且param为2），
 * 回到弹出提示的界面
 *
 */
public class RegisterDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_dialog);

		findViewById(R.id.tvDialogLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login.logins, StaticBean.FINISH and the "param" extra are set before
				// startActivity, so they are in place when Login starts.
				Login.logins = 1;
				StaticBean.FINISH = true;
				Intent intent = new Intent(RegisterDialog.this, Login.class);
				intent.putExtra("param", 2);
				startActivity(intent);
				// Finishing the prompt means that when Login closes, the user lands back on the
				// screen that opened the prompt.
				finish();
			}
		});
		findViewById(R.id.tvDialogRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterDialog.this, RegisterActivity.class));
				finish();
			}
		});
	}
}
