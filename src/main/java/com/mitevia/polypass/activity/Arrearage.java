package com.mitevia.polypass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 功能说明：欠费明细（从Arrearage_Quiry的"查看欠费明细"进入，extra "type"为"online"）；
 * 调用者没有传入要显示的数据，只有顶栏和标题
 */
public class Arrearage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		ImageButton btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("欠费明细");
	}
}
