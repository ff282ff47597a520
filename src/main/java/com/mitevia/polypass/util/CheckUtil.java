/*
 * Format validators: each returns false for null and otherwise requires the whole string to match
 * a precompiled pattern. checkMobileNO is an instance wrapper around isMobileNum.
 */
package com.mitevia.polypass.util;

import java.util.regex.Pattern;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：CheckUtil
 *
 * 功能说明：手机号、固定电话和邮箱的格式校验
 *
 */
public class CheckUtil {

	/** 手机号：1开头的11位数字，第二位为3到9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带3到4位区号（可用“-”隔开），号码7到8位 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public boolean checkMobileNO(String mobile) {
		return isMobileNum(mobile);
	}

	public static boolean isPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
