/*
 * Bundles a request's result text, the client codes it produced and the TextView meant to show a
 * code, so one object can travel in a single message. The setters keep the list reference as
 * passed rather than copying it.
 */
package com.mitevia.polypass.bean;

import android.widget.TextView;

import java.util.List;

/**
 * 客户号请求的结果，随Handler消息一起传递：结果文字、客户号列表和显示客户号的控件
 */
public class HandlerBean {

	private String result;
	private List<ClientCodeBean> clientCodeBeans;
	private TextView tv_ccode;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<ClientCodeBean> getClientCodeBeans() {
		return clientCodeBeans;
	}

	public void setClientCodeBeans(List<ClientCodeBean> clientCodeBeans) {
		this.clientCodeBeans = clientCodeBeans;
	}

	public TextView getTv_ccode() {
		return tv_ccode;
	}

	public void setTv_ccode(TextView tv_ccode) {
		this.tv_ccode = tv_ccode;
	}
}
