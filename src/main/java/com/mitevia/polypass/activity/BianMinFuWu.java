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
 * 类名称：BianMinFuWu
 *
 * 功能说明：便民服务（首页“便民服务”打开，需登录）
 *
 */
public class BianMinFuWu extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText("便民服务");
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
