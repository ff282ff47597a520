/*
 * A checked exception; RequestManager gives it a null cause when the server returned nothing.
 */
package com.mitevia.requestmanger.error;

/**
 * 
 * 类名称：RequestException
 *
 * 功能说明：请求失败（网络或服务器出错、没有返回数据）
 *
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
