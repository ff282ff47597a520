/*
 * Installs a single shared default handler for uncaught exceptions. init stores a Context,
 * remembers the previous default handler and installs itself. On a crash, uncaughtException logs
 * the stack trace, writes it to crash-<millis>.log in the app's files directory and then passes
 * the crash to the previous handler. init must run before any crash, because writing the file uses
 * context.
 */
package com.mitevia.polypass.activity;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常的处理：把异常堆栈写入应用目录下的crash日志，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String tag = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Without this guard, a second init would record this object as the previous handler, and
		// uncaughtException would call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e(tag, trace.toString());
		try {
			// The millisecond timestamp makes each file name distinct, unless two crashes happen
			// in the same millisecond.
			File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
			FileWriter writer = new FileWriter(file);
			writer.write(trace.toString());
			writer.close();
		} catch (Exception e) {
			Log.e(tag, "保存崩溃日志失败", e);
		}
		// Null when no default handler existed before init; the crash is then only logged and
		// saved.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
