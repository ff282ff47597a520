package com.mitevia.polypass.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：ToastUtil
 *
 * 功能说明：Toast显示工具类
 *
 */
public class ToastUtil {

	/**
	 * 
	 * 方法说明：使用Toast快速显示提示框 
	 *
	 * @param context 上下文
	 * @param content 需要显示的内容
	 *
	 */
	public static void toastShort(Context context, String content) {
		// Toast.makeText needs a thread with a Looper, which is normally the UI thread.
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 使用Toast长显示提示框  
	 * @param context
	 * @param content
	 */
	public static void toastLong(Context context, String content) {
		// Same as toastShort, except the message stays on screen for Toast.LENGTH_LONG.
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
