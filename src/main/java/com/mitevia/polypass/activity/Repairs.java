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
 * 类名称：Repairs
 *
 * 功能说明：在线报修（首页“在线报修”打开，需登录）
 *
 */
public class Repairs extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText("在线报修");
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
