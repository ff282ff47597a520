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
 * 类名称：VisitorPassHistoryActivity
 *
 * 功能说明：访客通行记录界面，由访客通行界面的菜单按钮打开
 *
 */
public class VisitorPassHistoryActivity extends Activity {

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
		((TextView) findViewById(R.id.txtname)).setText("访客通行记录");
	}
}
