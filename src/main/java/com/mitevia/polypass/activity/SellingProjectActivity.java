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
 * 类名称：SellingProjectActivity
 *
 * 功能说明：在售项目（首页“在售项目”打开）
 *
 */
public class SellingProjectActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText("在售项目");
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
