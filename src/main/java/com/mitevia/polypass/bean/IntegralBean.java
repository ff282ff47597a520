/*
 * Plain record with direct accessors. The count and the two type codes are ints that stay 0 until
 * set, while the number, bill type and time are strings stored as given with no parsing. The two
 * type codes have setters only.
 */
package com.mitevia.polypass.bean;

/**
 * 功能说明：一条保利币记录：单号、单据类型、保利币个数、大类、小类、时间
 */
public class IntegralBean {

	private String integralNo;//单号
	private String billType;//单据类型
	private int integralCount;//保利币个数
	private int bigType;//大类
	private int smallType;//小类
	private String createTime;//时间

	public String getIntegralNo() {
		return integralNo;
	}

	public void setIntegralNo(String integralNo) {
		this.integralNo = integralNo;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public int getIntegralCount() {
		return integralCount;
	}

	public void setIntegralCount(int integralCount) {
		this.integralCount = integralCount;
	}

	public void setBigType(int bigType) {
		this.bigType = bigType;
	}

	public void setSmallType(int smallType) {
		this.smallType = smallType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
