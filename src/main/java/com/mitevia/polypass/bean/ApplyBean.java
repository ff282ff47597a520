/*
 * Serializable data holder for one service request or complaint record; Apply_History_Show_Adapter
 * displays serviceType, state, createTime and description, and the other fields are only carried
 * through getters and setters.
 */
package com.mitevia.polypass.bean;

import java.io.Serializable;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：ApplyBean
 *
 * 功能说明：一条服务申请或投诉/建议/表扬记录，历史列表和详情界面显示它
 *
 */
public class ApplyBean implements Serializable {

	/**
	 * A fixed version lets it travel as an Intent or Bundle extra; incompatible field changes
	 * would break reading older serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	private String billNo;// 单号
	private String serviceType;// 类型：空调加时、小推车租借……或投诉、建议、表扬
	private String house;// 房间
	private String contactName;// 联系人
	private String phone;// 联系电话
	/**
	 * Start and end times are plain strings, with no format check here.
	 */
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	private String description;// 内容
	/**
	 * Shown after a 申请时间 prefix in the history list, as received.
	 */
	private String createTime;// 申请时间
	/**
	 * Shown as given, with no mapping from codes to text in this class.
	 */
	private String state;// 处理状态

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
