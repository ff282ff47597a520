/*
 * Serializable visitor pass whose accessors read and write each field directly with no validation.
 * The visitor count is an int that defaults to 0 and the drive flag defaults to false. Nothing
 * here links carNo to drive, so a plate can be set while drive is false.
 */
package com.mitevia.polypass.bean;

import java.io.Serializable;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：VisitorPassBean
 *
 * 功能说明：访客通行证：通行码、来访时间、访客、人数、房间、事由、小区、业主、是否驾车、车牌号
 *
 */
public class VisitorPassBean implements Serializable {

	/**
	 * Fixed serial version for Java serialization; changing it makes data serialized with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String accessCode;
	private String visitTime;
	private String visitorName;
	private int visitorNum;
	private String visitRoom;
	private String visitReason;
	private String areaName;
	private String ownerName;
	private boolean drive;
	private String carNo;

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public int getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public String getVisitRoom() {
		return visitRoom;
	}

	public void setVisitRoom(String visitRoom) {
		this.visitRoom = visitRoom;
	}

	public String getVisitReason() {
		return visitReason;
	}

	public void setVisitReason(String visitReason) {
		this.visitReason = visitReason;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * The boolean getter uses the is prefix, so under bean naming rules the property is called
	 * drive.
	 */
	public boolean isDrive() {
		return drive;
	}

	public void setDrive(boolean drive) {
		this.drive = drive;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
}
