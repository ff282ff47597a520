/*
 * Plain data holder shared by three uses: a single unpaid bill, a payment history record, and one
 * room's arrears summary with discount, pay permission and poly-coin fields. Which fields are
 * filled depends on the use, and the rest keep Java defaults: null for strings, 0 for numbers and
 * false for canpay.
 */
package com.mitevia.polypass.bean;

import java.io.Serializable;

/**
 * 功能说明：一条欠费账单、一条缴费记录，或一个房间欠费的合计（合计、优惠、能否缴费、保利币）。
 * 放进Bundle和Intent传递，所以可序列化
 */
public class ArrearageBean implements Serializable {

	/**
	 * Kept at 1; field changes that break compatibility leave earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String billNo;//账单号
	/**
	 * Arrearage_Quiry_Adapter reads this one for its room text.
	 */
	private String houseNumber;//欠费账单的房间
	/**
	 * Pay_History_Show_Adapter reads this one, not houseNumber.
	 */
	private String house;//缴费记录的房间
	private String tollItem;//收费项目
	private String shouldDate;//应收发生日期
	private String calcDate;//计费日期
	private String baseAmount;//欠费金额
	private String lateFee;//滞纳金
	/**
	 * Kept as text; both list adapters prefix it with ￥ and show it unchanged, so any rounding
	 * must already be in the string.
	 */
	private String amount;//金额
	/**
	 * May arrive in the server's /Date( form; Pay_History_Show_Adapter then keeps only the
	 * year-month-day part.
	 */
	private String date;//缴费日期
	private String type;//收款类型，如"预收"
	private String settleType;//结算方式
	/**
	 * One field carries two meanings, so readers must know which use filled the object.
	 */
	private double totalAmount;//缴费记录的应收金额，或欠费合计（欠费+滞纳金）
	/**
	 * Totals for base amount, late fee and handling charge are strings while discount and real
	 * amount are doubles, so arithmetic across them needs the strings parsed first.
	 */
	private String totalBaseAmount;//总欠费
	private String totalLateFree;//总滞纳金
	private String totalhandlingCharges;//总手续费
	private double totalDiscount;//总优惠
	private double totalRealAmount;//实付金额
	/**
	 * False by default, so a summary counts as unpayable until set true; reason then explains a
	 * false value.
	 */
	private boolean canpay;//能否缴费
	private String reason;//不能缴费的原因
	private int polyMoneyNum;//可使用的保利币个数
	private double exChangeMoney;//可使用的保利币抵扣的金额
	private int lockedPolyMoneyNum;//被锁定的保利币个数
	/**
	 * For example, 0.3 caps the coin deduction at 30% of the amount; nothing here enforces the 0
	 * to 1 range.
	 */
	private double usePolyMoneyPercent;//保利币最多可抵扣缴费金额的比例，0到1

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getTollItem() {
		return tollItem;
	}

	public void setTollItem(String tollItem) {
		this.tollItem = tollItem;
	}

	public String getShouldDate() {
		return shouldDate;
	}

	public void setShouldDate(String shouldDate) {
		this.shouldDate = shouldDate;
	}

	public String getCalcDate() {
		return calcDate;
	}

	public void setCalcDate(String calcDate) {
		this.calcDate = calcDate;
	}

	public String getBaseAmount() {
		return baseAmount;
	}

	public void setBaseAmount(String baseAmount) {
		this.baseAmount = baseAmount;
	}

	public String getLateFee() {
		return lateFee;
	}

	public void setLateFee(String lateFee) {
		this.lateFee = lateFee;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSettleType() {
		return settleType;
	}

	public void setSettleType(String settleType) {
		this.settleType = settleType;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalBaseAmount() {
		return totalBaseAmount;
	}

	public void setTotalBaseAmount(String totalBaseAmount) {
		this.totalBaseAmount = totalBaseAmount;
	}

	public String getTotalLateFree() {
		return totalLateFree;
	}

	public void setTotalLateFree(String totalLateFree) {
		this.totalLateFree = totalLateFree;
	}

	public String getTotalhandlingCharges() {
		return totalhandlingCharges;
	}

	public void setTotalhandlingCharges(String totalhandlingCharges) {
		this.totalhandlingCharges = totalhandlingCharges;
	}

	public double getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(double totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public double getTotalRealAmount() {
		return totalRealAmount;
	}

	public void setTotalRealAmount(double totalRealAmount) {
		this.totalRealAmount = totalRealAmount;
	}

	/**
	 * Named isCanpay rather than getCanpay, following the JavaBean rule for boolean getters.
	 */
	public boolean isCanpay() {
		return canpay;
	}

	public void setCanpay(boolean canpay) {
		this.canpay = canpay;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getPolyMoneyNum() {
		return polyMoneyNum;
	}

	public void setPolyMoneyNum(int polyMoneyNum) {
		this.polyMoneyNum = polyMoneyNum;
	}

	public double getExChangeMoney() {
		return exChangeMoney;
	}

	public void setExChangeMoney(double exChangeMoney) {
		this.exChangeMoney = exChangeMoney;
	}

	public int getLockedPolyMoneyNum() {
		return lockedPolyMoneyNum;
	}

	public void setLockedPolyMoneyNum(int lockedPolyMoneyNum) {
		this.lockedPolyMoneyNum = lockedPolyMoneyNum;
	}

	public double getUsePolyMoneyPercent() {
		return usePolyMoneyPercent;
	}

	public void setUsePolyMoneyPercent(double usePolyMoneyPercent) {
		this.usePolyMoneyPercent = usePolyMoneyPercent;
	}
}
