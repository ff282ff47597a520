/*
 * A Dialog that can only be made through its factory. The factory attaches the waiting layout and
 * stops taps outside it from closing the dialog, and the message is then set on that layout's
 * label.
 */
package com.mitevia.polypass.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：CustomProgressDialog
 *
 * 功能说明：转圈加提示文字的等待对话框
 *
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/** theme为0时使用默认的对话框样式 */
	public static CustomProgressDialog createDialog(Context context, int theme) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, theme);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Works only on a dialog from createDialog, because the label is looked up in the layout that
	 * createDialog sets.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.tvLoadingMsg)).setText(message);
	}
}
