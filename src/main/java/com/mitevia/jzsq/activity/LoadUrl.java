package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 
 * 类名称：LoadUrl
 *
 * 功能说明：网页界面，标题为调用者传入的Tital（如"管家沟通"）
 *
 */
public class LoadUrl extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText(getIntent().getStringExtra("Tital"));
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
