/*
 * Lets the user pick a start date and an end date, shown as "yyyy-MM-dd" text, and opens
 * Apply_History_Show with both. The two TextViews are the only date state. showDatePicker parses
 * their current text to seed the dialog and writes the chosen date back. clickQuery sends the text
 * exactly as shown. findViews must run before any click handler, because it assigns the fields and
 * writes the initial text.
 */
package com.mitevia.polypass.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mitevia.polypass.R;

import java.util.Calendar;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Apply_Complaint
 *
 * 功能说明：历史查询：标题为调用者传入的type（如"服务申请记录"、"投诉/建议历史查询"），
 * 选择开始、结束日期后打开Apply_History_Show，ymd、endymd为"yyyy-MM-dd"，两天都包含在内；
 * 默认查询一个月前到今天
 *
 */
public class Apply_Complaint extends ParentActivity {

	private TextView txtstartdate;// 开始日期
	private TextView txtenddate;// 结束日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra "type" becomes the title, so one layout serves every history kind.
		setTopBarScreen(R.layout.apply_complaint, getIntent().getStringExtra("type"));
		findViews();
	}

	/**
	 * 描述：查找控件，填入默认日期
	 */
	public void findViews() {
		txtstartdate = (TextView) findViewById(R.id.txtstartdate);
		txtenddate = (TextView) findViewById(R.id.txtenddate);
		Calendar calendar = Calendar.getInstance();
		txtenddate.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)));
		// Calendar.add clamps the day to the shorter month, so the 31st of a month, moved back one
		// month into a 30-day month, becomes the 30th.
		calendar.add(Calendar.MONTH, -1);
		txtstartdate.setText(formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)));
	}

	public void clickStartDate(View v) {
		showDatePicker(txtstartdate);
	}

	public void clickEndDate(View v) {
		showDatePicker(txtenddate);
	}

	/**
	 * 描述：打开Apply_History_Show查询所选日期范围内的记录
	 */
	public void clickQuery(View v) {
		Intent intent = new Intent(this, Apply_History_Show.class);
		intent.putExtra("ymd", txtstartdate.getText().toString());
		intent.putExtra("endymd", txtenddate.getText().toString());
		startActivity(intent);
	}

	/**
	 * 描述：日期对话框从文本框当前的日期开始，选好后写回文本框
	 */
	private void showDatePicker(final TextView target) {
		// Depends on the text being exactly as formatDate writes it. Splitting gives year, "03",
		// "05", and the month 3 becomes 2, because DatePickerDialog counts months from 0.
		String[] ymd = target.getText().toString().split("-");
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear from the dialog is zero-based, which matches what formatDate
				// expects.
				target.setText(formatDate(year, monthOfYear, dayOfMonth));
			}
		}, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])).show();
	}

	/** monthOfYear从0开始，得到"yyyy-MM-dd" */
	private String formatDate(int year, int monthOfYear, int dayOfMonth) {
		// For example, monthOfYear 0 and day 7 give the suffix "-01-07". The padding keeps the
		// form that showDatePicker later splits.
		int month = monthOfYear + 1;
		return year + "-" + (month < 10 ? "0" + month : "" + month) + "-"
				+ (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth);
	}
}
