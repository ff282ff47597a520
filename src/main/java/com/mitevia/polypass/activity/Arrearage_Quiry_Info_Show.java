/*
 * Reads each bill field from a string extra and joins them into one labelled block in the plain
 * screen's text view.
 */
package com.mitevia.polypass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


/**
 * 功能说明：一条欠费账单的详情，内容全部来自Arrearage_Quiry传入的extras，标题为extra "title"
 */
public class Arrearage_Quiry_Info_Show extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView tvContent = setPlainScreen(intent.getStringExtra("title"));
		// Plain string concatenation turns a missing extra into the word "null". For example, no
		// "lateFee" extra gives "滞纳金：￥null".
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
