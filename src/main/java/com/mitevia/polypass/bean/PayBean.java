/*
 * Plain record whose accessors read and write fields directly. The amount and order time stay
 * strings, so no numeric or date parsing happens here, and setPayType stores any int unchecked,
 * including values other than 1 and 2.
 */
package com.mitevia.polypass.bean;

/**
 * 功能说明：一条缴费订单：订单号、类型（1欠费缴费，2预缴费）、房间、金额、下单时间
 */
public class PayBean {

	private int paymentNo;//订单号
	private int payType;//1欠费缴费 2预缴费
	private String house;//房间
	private String total;//金额
	private String createTime;//下单时间

	public int getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(int paymentNo) {
		this.paymentNo = paymentNo;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
