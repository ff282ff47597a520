package com.mitevia.polypass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 
 * 类名称：MyPublishInfoActivity
 *
 * 功能说明：我的发布界面
 *
 */
public class MyPublishInfoActivity extends Activity {

	/** 发布页面修改了一条信息后置为true */
	public static boolean isEditDeal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);

		ImageButton btnBack = (ImageButton) findViewById(R.id.top_img_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.txtname)).setText("我的发布");
	}
}
