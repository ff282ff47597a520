/*
 * Shows the visitor pass passed as the extra "passInfo". The access code goes in its own view, and
 * the other fields go as labelled lines in tvContent.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.VisitorPassBean;

/**
 * 
 * 类名称：PassCodeActivity
 *
 * 功能说明：访客通行证：大字显示通行码，下面列出小区、房间、业主、访客、人数、来访时间、事由和车辆信息
 *
 */
public class PassCodeActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarScreen(R.layout.jz_pass_code, "通行证");


		// The extra must be a VisitorPassBean. Without it, pass is null and the next line throws.
		VisitorPassBean pass = (VisitorPassBean) getIntent().getSerializableExtra("passInfo");
		((TextView) findViewById(R.id.tvAccessCode)).setText(pass.getAccessCode());
		StringBuilder content = new StringBuilder();
		content.append("小区：").append(pass.getAreaName()).append("\n");
		content.append("房间：").append(pass.getVisitRoom()).append("\n");
		content.append("业主：").append(pass.getOwnerName()).append("\n");
		content.append("访客姓名：").append(pass.getVisitorName()).append("\n");
		content.append("来访人数：").append(pass.getVisitorNum()).append("\n");
		content.append("来访时间：").append(pass.getVisitTime()).append("\n");
		content.append("来访事由：").append(pass.getVisitReason()).append("\n");
		content.append("是否驾车：").append(pass.isDrive() ? "是" : "否");
		// The plate line is added only when isDrive is true, so for a visitor on foot the text
		// ends at "否".
		if (pass.isDrive()) {
			content.append("\n车牌号码：").append(pass.getCarNo());
		}
		((TextView) findViewById(R.id.tvContent)).setText(content.toString());
	}
}
