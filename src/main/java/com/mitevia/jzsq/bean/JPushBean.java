/*
 * Holds a push message's type and value as strings, exposed through read-only getters.
 */
package com.mitevia.jzsq.bean;

/**
 * 
 * 类名称：JPushBean
 *
 * 功能说明：推送通知附带的消息体（Gson由推送的extras JSON {"mType","mValue"} 生成）：
 * mType为消息类型，mValue为该类型的值（如资讯ID、问卷ID）
 *
 */
public class JPushBean {
	private String mType;
	private String mValue;

	public String getMType() {
		return mType;
	}

	public String getMValue() {
		return mValue;
	}
}
