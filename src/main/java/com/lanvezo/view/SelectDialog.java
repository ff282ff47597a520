/*
 * A plain AlertDialog subclass; callers supply its whole content after showing it.
 */
package com.lanvezo.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 选择列表用的对话框：没有标题和按钮，内容由调用者在show()之后用addContentView放入
 */
public class SelectDialog extends AlertDialog {

	public SelectDialog(Context context) {
		super(context);
	}
}
