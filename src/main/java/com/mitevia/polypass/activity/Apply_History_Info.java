/*
 * Shows one ApplyBean, passed as the extra "applyBean", as labelled lines in the plain screen's
 * text view, and leaves out empty fields.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;
import android.widget.TextView;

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
public class Apply_History_Info extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvContent = setPlainScreen("申请详情");

		// The extra must be present. Without it, bean is null and the first getter call throws.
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
		// Null and "" are both skipped. Each kept line ends with "\n", so the text ends with a
		// trailing newline.
		if (value != null && value.length() > 0) {
			sb.append(label).append("：").append(value).append("\n");
		}
	}
}
