/*
 * Shows an alert dialog holding date and time pickers, both set to the current moment in 24-hour
 * form. The positive button passes the picked fields to the listener given at construction, and
 * the negative button closes the dialog without a callback. Each call to show inflates a fresh
 * view, so nothing carries over from one showing to the next.
 */
package com.mitevia.polypass.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.mitevia.polypass.R;

import java.util.Calendar;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：MyDateTimePickerDialog
 *
 * 功能说明：同时选择日期和时间（24小时制）的对话框，初始为当前时间；
 * 点“确定”后把选中的年、月（1-12）、日、时、分交给OnDateTimeSetListener
 *
 */
public class MyDateTimePickerDialog {

	private Context context;
	private OnDateTimeSetListener listener;

	public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show() {
		View view = LayoutInflater.from(context).inflate(R.layout.my_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		Calendar calendar = Calendar.getInstance();
		// Calendar's month is zero-based like DatePicker's, so it passes through unchanged here;
		// only the callback adds one.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(context).setTitle("选择日期和时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus first commits a value still being typed into a picker's
						// text field, so the getters below read it.
						datePicker.clearFocus();
						timePicker.clearFocus();
						// DatePicker的月份从0开始，交给调用者时加1
						listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Gets the month as 1-12: a date picked in March arrives as 3 because the picker's 2 is raised
	 * by one.
	 */
	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}
}
