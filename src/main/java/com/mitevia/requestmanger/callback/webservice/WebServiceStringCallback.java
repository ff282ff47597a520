/*
 * RequestManager calls exactly one of these two methods, on the main thread, for each request that
 * has this callback set.
 */
package com.mitevia.requestmanger.callback.webservice;

import com.mitevia.requestmanger.error.RequestException;

/**
 * 
 * 类名称：WebServiceStringCallback
 *
 * 功能说明：WebService请求的回调，在主线程中调用：成功时收到服务器返回的JSON文本，失败时收到异常
 *
 */
public interface WebServiceStringCallback {

	void onResponse(Object response);

	void onError(RequestException requestException);
}
