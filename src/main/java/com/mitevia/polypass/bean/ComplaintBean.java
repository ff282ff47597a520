/*
 * Pairs a complaint type's id with its display text, both kept as strings and stored exactly as
 * passed to the setters.
 */
package com.mitevia.polypass.bean;

public class ComplaintBean {

	private String complaintTypeId;
	private String complaintType;

	public String getComplaintTypeId() {
		return complaintTypeId;
	}

	public void setComplaintTypeId(String complaintTypeId) {
		this.complaintTypeId = complaintTypeId;
	}

	public String getComplaintType() {
		return complaintType;
	}

	public void setComplaintType(String complaintType) {
		this.complaintType = complaintType;
	}
}
