/*
 * Both fields are static, so a single value is shared by the whole process.
 */
package com.mitevia.polypass.bean;

/**
 * 功能说明：当前房间能否预缴物业费及不能预缴的原因，由SQTUtil.getFeeList在取得收费项目时设置
 */
public class EstateBean {

	public static boolean canpay;//能否预缴
	public static String reason;//不能预缴的原因
}
