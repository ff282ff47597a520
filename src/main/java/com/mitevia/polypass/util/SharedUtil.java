/*
 * Reads and writes app settings in one private SharedPreferences file named by sharedPreName: a
 * first-launch flag, a stored version name, an agreed agreement version and a common-version flag.
 * Each getter returns the caller's default when its key was never written, and each setter commits
 * synchronously.
 */
package com.mitevia.polypass.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：SharedUtil
 *
 * 功能说明：共享存储信息的工具类
 *
 */
public class SharedUtil {
	private static final String sharedPreName = "YouJia";
	private static final String sharedIsFirstIn = "isFirstIn";
	private static final String sharedCurrentVersion = "currentVersion";

	/**
	 * Each accessor fetches the file through the given context instead of holding an instance, so
	 * any Context from the same app reaches the same values.
	 */
	private static SharedPreferences getSharedPre(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				sharedPreName, Context.MODE_PRIVATE);
		return sharedPre;
	}

	
	public static boolean getSharedIsFirstIn(Context context, boolean defaultValue){
		return getSharedPre(context).getBoolean(sharedIsFirstIn, defaultValue);
	}
	
	public static void setSharedIsFirstIn(Context context, boolean isFirstIn){
		// commit writes before returning, and its boolean result is not checked here.
		getSharedPre(context).edit().putBoolean(sharedIsFirstIn, isFirstIn).commit();
	}
	
	
	public static String getSharedCurrentVersion(Context context, String defaultValue){
		return getSharedPre(context).getString(sharedCurrentVersion, defaultValue);
	}
	
	public static void setSharedCurrentVersion(Context context, String versionName){
		getSharedPre(context).edit().putString(sharedCurrentVersion, versionName).commit();
	}
	
	/** 用户已同意的隐私协议版本，未同意过时为defaultValue */
	public static String getAgreementVersion(Context context, String defaultValue) {
		// The "agreementVersion" key is written inline here and in setAgreementVersion, so both
		// literals must change together.
		return getSharedPre(context).getString("agreementVersion", defaultValue);
	}

	public static void setAgreementVersion(Context context, String version) {
		getSharedPre(context).edit().putString("agreementVersion", version).commit();
	}

	/** 是否为常规版本（否则为标准版本），没有保存过时为defaultValue */
	public static boolean getIsCommonVersion(Context context, boolean defaultValue) {
		// The "isCommonVersion" key is read by literal, so whatever writes it must use exactly
		// this spelling.
		return getSharedPre(context).getBoolean("isCommonVersion", defaultValue);
	}
	
}
