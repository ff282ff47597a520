package com.mitevia.polypass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ApplyBean;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Apply_History_Info
 *
 * 功能说明：一条服务申请或投诉记录的详情，记录由Apply_History_Show以"applyBean"传入
 *
 */
public class Apply_History_Info extends Activity {

	private ImageButton btnback;// 返回按钮
	private TextView txttitle;// 标题文字
	private TextView tvContent;// 详情内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("申请详情");
		tvContent = (TextView) findViewById(R.id.tvContent);

		ApplyBean bean = (ApplyBean) getIntent().getSerializableExtra("applyBean");
		StringBuilder sb = new StringBuilder();
		appendLine(sb, "单号", bean.getBillNo());
		appendLine(sb, "类型", bean.getServiceType());
		appendLine(sb, "房间", bean.getHouse());
		appendLine(sb, "联系人", bean.getContactName());
		appendLine(sb, "联系电话", bean.getPhone());
		appendLine(sb, "开始时间", bean.getStartTime());
		appendLine(sb, "结束时间", bean.getEndTime());
		appendLine(sb, "申请时间", bean.getCreateTime());
		appendLine(sb, "处理状态", bean.getState());
		appendLine(sb, "内容", bean.getDescription());
		tvContent.setText(sb.toString());
	}

	/** 没有值的项不显示（如投诉没有房间和起止时间） */
	private void appendLine(StringBuilder sb, String label, String value) {
		if (value != null && value.length() > 0) {
			sb.append(label).append("：").append(value).append("\n");
		}
	}
}
