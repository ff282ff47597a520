package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 功能说明：一条欠费账单的详情，内容全部来自Arrearage_Quiry传入的extras，标题为extra "title"
 */
public class Arrearage_Quiry_Info_Show extends Activity {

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
		Intent intent = getIntent();
		TextView txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText(intent.getStringExtra("title"));
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setText("账单号：" + intent.getStringExtra("billno")
				+ "\n房间：" + intent.getStringExtra("houseNumber")
				+ "\n收费项目：" + intent.getStringExtra("tollItem")
				+ "\n应收日期：" + intent.getStringExtra("shouldDate")
				+ "\n计费日期：" + intent.getStringExtra("calcDate")
				+ "\n欠费金额：￥" + intent.getStringExtra("baseAmount")
				+ "\n滞纳金：￥" + intent.getStringExtra("lateFee")
				+ "\n合计：￥" + intent.getStringExtra("amount"));
	}
}
