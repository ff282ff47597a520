/*
 * Holds a client code together with its community-qualified form. HandlerBean carries a list of
 * these together with a request's result text.
 */
package com.mitevia.polypass.bean;

public class ClientCodeBean {

	private String clientCode;
	private String clientCodeWithCommunity;

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getClientCodeWithCommunity() {
		return clientCodeWithCommunity;
	}

	public void setClientCodeWithCommunity(String clientCodeWithCommunity) {
		this.clientCodeWithCommunity = clientCodeWithCommunity;
	}
}
