/*
 * Holds one parking-fee payment record as plain String fields, with getters and setters that pass
 * values through unchanged, without parsing or validation. Two static fields, reason and canpay,
 * are shared by every instance rather than stored per record, so setting one through any bean
 * changes what all beans report.
 */
package com.mitevia.polypass.bean;

public class ParkBean {

	/**
	 * Static, so one value is shared across all ParkBean instances in the process; it starts as an
	 * empty string and is not read anywhere in this class.
	 */
	public static String reason = "";
	/**
	 * Static and true by default; isCanpay and setCanpay reach it through an instance, but the
	 * value is global, not per record.
	 */
	public static boolean canpay = true;

	private String payNumber;// 支付账号

	private String payState;// 支付状态

	/**
	 * payTotal and totalAmount are separate fields, as are handlingCharges and handlingCharge;
	 * setting one of a pair leaves the other unchanged.
	 */
	private String payTotal;// 总金额
	private String handlingCharges;// 手续费
	private String processState;// 订单处理中的标识

	/**
	 * Amounts are kept as Strings, so their number format and rounding are whatever the caller
	 * supplies.
	 */
	private String quantity;// 支付金额

	private String cardNumber;// 卡号
	private String license;// 车牌号
	private String parkingNum;// 停车场编号
	private String tollStandard;// 收费标准
	private String lastPaidDate;// 上次缴费日期
	private String lastExpireCount;// 上次到期月数
	private String monthCount;// 本次月数
	private String charge;// 缴费金额
	private String amount;// 工本费
	private String handlingCharge;// 手续费
	private String totalAmount;// 合计金额

	public String getPayNumber() {
		return payNumber;
	}

	public void setPayNumber(String payNumber) {
		this.payNumber = payNumber;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(String payTotal) {
		this.payTotal = payTotal;
	}

	public String getHandlingCharges() {
		return handlingCharges;
	}

	public void setHandlingCharges(String handlingCharges) {
		this.handlingCharges = handlingCharges;
	}

	public String getProcessState() {
		return processState;
	}

	public void setProcessState(String processState) {
		this.processState = processState;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getParkingNum() {
		return parkingNum;
	}

	public void setParkingNum(String parkingNum) {
		this.parkingNum = parkingNum;
	}

	public String getTollStandard() {
		return tollStandard;
	}

	public void setTollStandard(String tollStandard) {
		this.tollStandard = tollStandard;
	}

	public String getLastPaidDate() {
		return lastPaidDate;
	}

	public void setLastPaidDate(String lastPaidDate) {
		this.lastPaidDate = lastPaidDate;
	}

	public String getLastExpireCount() {
		return lastExpireCount;
	}

	public void setLastExpireCount(String lastExpireCount) {
		this.lastExpireCount = lastExpireCount;
	}

	public String getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(String monthCount) {
		this.monthCount = monthCount;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getHandlingCharge() {
		return handlingCharge;
	}

	public void setHandlingCharge(String handlingCharge) {
		this.handlingCharge = handlingCharge;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public boolean isCanpay() {
		return canpay;
	}

	public void setCanpay(boolean canpay) {
		// The class qualifier is needed because the parameter shadows the static field; a bare
		// canpay = canpay would only reassign the parameter and leave the shared flag untouched.
		ParkBean.canpay = canpay;
	}

}
