package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 
 * 类名称：Agreement
 *
 * 功能说明：协议界面，Type为1时是用户协议，为2时是隐私政策
 *
 */
public class Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText(getIntent().getIntExtra("Type", 1) == 2 ? "隐私政策" : "用户协议");
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
