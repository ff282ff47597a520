/*
 * Holds four call arguments that are fixed at construction, plus a callback that can be changed.
 * execute makes the web service call synchronously on the calling thread, so it belongs on
 * RequestManager's worker thread, which reads the callback afterwards.
 */
package com.mitevia.requestmanger.request.webservice;

import com.mitevia.polypass.webservice.WebServiceUtil;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;

/**
 * 
 * 类名称：WebServiceRequest
 *
 * 功能说明：一次WebService请求：地址、命名空间、方法名和参数strParams（JSON文本），
 * 由RequestManager执行，返回服务器的JSON文本
 *
 */
public class WebServiceRequest {
	private final String url;
	private final String nameSpace;
	private final String methodName;
	private final String params;
	private WebServiceStringCallback callback;

	public WebServiceRequest(String url, String nameSpace, String methodName, String params) {
		this.url = url;
		this.nameSpace = nameSpace;
		this.methodName = methodName;
		this.params = params;
	}

	public void setCallback(WebServiceStringCallback callback) {
		this.callback = callback;
	}

	public WebServiceStringCallback getCallback() {
		return callback;
	}

	/** 调用WebService，返回服务器的JSON文本 */
	public Object execute() throws Exception {
		// Whatever CallWebService returns, null included, is passed back unchanged; RequestManager
		// treats null as an error.
		return WebServiceUtil.CallWebService(url, nameSpace, methodName, params);
	}
}
