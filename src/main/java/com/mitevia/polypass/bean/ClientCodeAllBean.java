/*
 * Mutable record for one client code in three forms (the raw code, a form for display and a form
 * combined with the community), plus an ID number and a name. Each accessor reads or writes one
 * field directly, with no validation or conversion between the three code forms.
 */
package com.mitevia.polypass.bean;

public class ClientCodeAllBean {

	private String clientCode;
	private String clientCodeToShow;
	private String clientCodeWithCommunity;
	private String IDNumber;
	private String name;

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getClientCodeToShow() {
		return clientCodeToShow;
	}

	public void setClientCodeToShow(String clientCodeToShow) {
		this.clientCodeToShow = clientCodeToShow;
	}

	public String getClientCodeWithCommunity() {
		return clientCodeWithCommunity;
	}

	public void setClientCodeWithCommunity(String clientCodeWithCommunity) {
		this.clientCodeWithCommunity = clientCodeWithCommunity;
	}

	public String getIDNumber() {
		return IDNumber;
	}

	public void setIDNumber(String IDNumber) {
		this.IDNumber = IDNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
