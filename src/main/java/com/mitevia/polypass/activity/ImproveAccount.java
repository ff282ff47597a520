package com.mitevia.polypass.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：ImproveAccount
 *
 * 功能说明：完善登录账号（新客户用客户号登录成功后打开）
 *
 */
public class ImproveAccount extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText("完善账号");
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
