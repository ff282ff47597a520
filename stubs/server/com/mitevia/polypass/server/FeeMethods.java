/*
 * Part of the SOAP service stand-in (see PolyServer): fees, bills, payments, prepayment and points.
 * Payment is billing: an order is made and stays unpaid; the pay page and the Alipay stand-in take
 * no money. Points: 100 are worth ￥1 and may pay at most a tenth of the arrears.
 */
package com.mitevia.polypass.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeMethods {
	static final double INTEGRAL_PERCENT = 0.1;
	static final int INTEGRAL_PER_YUAN = 100;
	static final int PAGE_SIZE = 10;

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {userid, HouseId} → Bills[{BillNo, HouseNumber, TollItem, ShouldDate, CalcDate, BaseAmount, LateFee,
		// Amount}], TotalBaseAmount, TotalLateFee, TotalHandlingCharge, TotalAmount, TotalDiscount,
		// TotalRealAmount, CanPay, Reason, IntegralNum, IntegralMoney, LockedIntegral, IntegralPercent, AliPayType
		server.on("GetLateFee", params -> {
			JSONObject user = store.user(params);
			JSONObject house = user == null ? null : house(store, user, params.optString("HouseId"));
			if (house == null) {
				return PolyServer.fail("没有找到该房间");
			}
			JSONObject community = community(store, user);
			JSONArray bills = new JSONArray();
			BigDecimal base = BigDecimal.ZERO, late = BigDecimal.ZERO, discount = BigDecimal.ZERO;
			for (JSONObject b : each(store.list("bills"))) {
				if (b.getString("HouseId").equals(house.getString("Id"))) {
					base = base.add(money(b.getDouble("BaseAmount")));
					late = late.add(money(b.getDouble("LateFee")));
					discount = discount.add(money(b.optDouble("Discount", 0)));
					bills.put(new JSONObject().put("BillNo", b.getString("BillNo")).put("HouseNumber", house.getString("Name"))
							.put("TollItem", b.getString("TollItem")).put("ShouldDate", b.getString("ShouldDate"))
							.put("CalcDate", b.getString("CalcDate")).put("BaseAmount", text(money(b.getDouble("BaseAmount"))))
							.put("LateFee", text(money(b.getDouble("LateFee"))))
							.put("Amount", text(money(b.getDouble("BaseAmount")).add(money(b.getDouble("LateFee"))))));
				}
			}
			BigDecimal total = base.add(late);
			BigDecimal handling = handling(community, total.subtract(discount));
			int integral = integralFor(store, user, total);
			return PolyServer.ok().put("Bills", bills).put("TotalBaseAmount", text(base)).put("TotalLateFee", text(late))
					.put("TotalHandlingCharge", text(handling)).put("TotalAmount", total.doubleValue())
					.put("TotalDiscount", discount.doubleValue())
					.put("TotalRealAmount", total.subtract(discount).add(handling).doubleValue())
					.put("CanPay", community.optBoolean("LateCanPay")).put("Reason", community.optString("LateReason"))
					.put("IntegralNum", integral).put("IntegralMoney", worth(integral).doubleValue())
					.put("LockedIntegral", lockedIntegral(store, user)).put("IntegralPercent", INTEGRAL_PERCENT)
					.put("AliPayType", community.optInt("AliPayType"));
		});

		// {UserId, TotalAmount, TotalDiscount, IsUseIntegral} → TotalRealAmount, TotalHandlingCharge: the total less
		// the discount and, when IsUseIntegral, less what the points that may be used are worth, plus handling
		server.on("ComputeLateFeeAmount", params -> {
			JSONObject user = store.user(params);
			if (user == null || ClientCodeMethods.defaultCode(store, user) == null) {
				return PolyServer.fail("您还没有绑定客户号");
			}
			BigDecimal total = money(params.optDouble("TotalAmount", 0));
			BigDecimal due = total.subtract(money(params.optDouble("TotalDiscount", 0)));
			if (params.optBoolean("IsUseIntegral")) {
				due = due.subtract(worth(integralFor(store, user, total)));
			}
			BigDecimal handling = handling(community(store, user), due);
			return PolyServer.ok().put("TotalRealAmount", due.add(handling).doubleValue())
					.put("TotalHandlingCharge", handling.doubleValue());
		});

		// {UserId, HouseId, PayMethod, Total, HandlingCharge, Remark, BillNos[], Subject, Body, AppId, AppEnv}
		// → OrderInfo of a new unpaid order (PayType 1) for those bills of the house; Total must be what is due, with
		// or without the points on offer (an order paid with them holds them until it is cancelled)
		server.on("GetLateFeePaymentByAliQuickPay", params -> {
			JSONObject user = store.user(params);
			JSONObject house = user == null ? null : house(store, user, params.optString("HouseId"));
			if (house == null) {
				return PolyServer.fail("没有找到该房间");
			}
			JSONObject community = community(store, user);
			if (!community.optBoolean("LateCanPay")) {
				return PolyServer.fail(community.optString("LateReason"));
			}
			JSONArray billNos = params.optJSONArray("BillNos");
			if (billNos == null || billNos.length() == 0) {
				return PolyServer.fail("没有要缴的账单");
			}
			BigDecimal total = BigDecimal.ZERO, discount = BigDecimal.ZERO;
			for (int i = 0; i < billNos.length(); i++) {
				JSONObject b = store.find("bills", "BillNo", billNos.opt(i));
				if (b == null || !b.getString("HouseId").equals(house.getString("Id"))) {
					return PolyServer.fail("账单不存在：" + billNos.opt(i));
				}
				total = total.add(money(b.getDouble("BaseAmount"))).add(money(b.getDouble("LateFee")));
				discount = discount.add(money(b.optDouble("Discount", 0)));
			}
			BigDecimal due = total.subtract(discount);
			BigDecimal paid = money(params.optDouble("Total", 0));
			int integral = integralFor(store, user, total);
			BigDecimal withIntegral = due.subtract(worth(integral));
			boolean withoutIntegral = paid.compareTo(due.add(handling(community, due))) == 0;
			if (!withoutIntegral && paid.compareTo(withIntegral.add(handling(community, withIntegral))) != 0) {
				return PolyServer.fail("缴费金额有误");
			}
			JSONObject order = newOrder(store, user, 1, house, paid).put("BillNos", billNos)
					.put("Integral", withoutIntegral ? 0 : integral);
			return PolyServer.ok().put("OrderInfo", orderInfo(order, params));
		});

		// {userid} → CreditId: a one-time login for the pay page (jump.html?uid=CreditId)
		server.on("GetLoginCredit", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			String credit = UUID.randomUUID().toString();
			store.list("credits").put(new JSONObject().put("CreditId", credit).put("UserId", user.getInt("UserId")));
			return PolyServer.ok().put("CreditId", credit);
		});

		// {userid, HouseId, StartDate, EndDate} → Payments[{BillNo, House, TollItem, Date, Amount, Type, SettleType,
		// ShouldDate, CalcDate, TotalAmount}] of the house paid between the two days (yyyy-MM-dd, both included)
		server.on("GetPaymentHistory", params -> {
			JSONObject user = store.user(params);
			JSONObject house = user == null ? null : house(store, user, params.optString("HouseId"));
			if (house == null) {
				return PolyServer.fail("没有找到该房间");
			}
			String from = params.optString("StartDate"), to = params.optString("EndDate");
			JSONArray payments = new JSONArray();
			for (JSONObject p : each(store.list("paymentHistory"))) {
				String day = p.getString("Date").substring(0, 10);
				if (p.getString("HouseId").equals(house.getString("Id")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
					payments.put(new JSONObject().put("BillNo", p.getString("BillNo")).put("House", house.getString("Name"))
							.put("TollItem", p.getString("TollItem")).put("Date", serviceDate(p.getString("Date")))
							.put("Amount", text(money(p.getDouble("Amount")))).put("Type", p.getString("Type"))
							.put("SettleType", p.getString("SettleType")).put("ShouldDate", serviceDate(p.getString("ShouldDate")))
							.put("CalcDate", p.getString("CalcDate")).put("TotalAmount", p.getDouble("TotalAmount")));
				}
			}
			if (payments.length() == 0) {
				return PolyServer.fail("该时间段内没有缴费记录");
			}
			return PolyServer.ok().put("Payments", payments);
		});

		// {UserId, PageIndex} → FeePayments[{PaymentId, PayType, House, Total, CreateTime}] (a page of the user's
		// unpaid orders, newest first), AliPayType, LateCanPay, LateReason, PreCanPay, PreReason
		server.on("GetFeePaymentList", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONArray mine = new JSONArray();
			for (JSONObject p : each(store.list("feePayments"))) {
				if (p.getInt("UserId") == user.getInt("UserId")) {
					mine.put(new JSONObject().put("PaymentId", p.getInt("PaymentId")).put("PayType", p.getInt("PayType"))
							.put("House", p.getString("House")).put("Total", text(money(p.getDouble("Total"))))
							.put("CreateTime", p.getString("CreateTime")));
				}
			}
			JSONArray page = new JSONArray();
			int start = params.optInt("PageIndex") * PAGE_SIZE;
			for (int i = mine.length() - 1 - start; i >= 0 && i > mine.length() - 1 - start - PAGE_SIZE; i--) {
				page.put(mine.get(i));
			}
			JSONObject community = community(store, user);
			return PolyServer.ok().put("FeePayments", page).put("AliPayType", community.optInt("AliPayType"))
					.put("LateCanPay", community.optBoolean("LateCanPay")).put("LateReason", community.optString("LateReason"))
					.put("PreCanPay", community.optBoolean("PreCanPay")).put("PreReason", community.optString("PreReason"));
		});

		// {UserId, PaymentId} → the user's unpaid order is dropped (its points are no longer locked)
		server.on("CancelFeePayment", params -> {
			JSONObject user = store.user(params);
			JSONObject order = user == null ? null : order(store, user, params.optInt("PaymentId"));
			if (order == null) {
				return PolyServer.fail("订单不存在");
			}
			JSONArray orders = store.list("feePayments");
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i) == order) {
					orders.remove(i);
				}
			}
			return PolyServer.ok();
		});

		// {UserId, PayMethod, PaymentId, Type, Subject, Body, AppId, AppEnv} → OrderInfo of the user's unpaid order
		server.on("GetFeePaymentByAliQuickPay", params -> {
			JSONObject user = store.user(params);
			JSONObject order = user == null ? null : order(store, user, params.optInt("PaymentId"));
			if (order == null) {
				return PolyServer.fail("订单不存在");
			}
			return PolyServer.ok().put("OrderInfo", orderInfo(order, params));
		});

		// {userid, houseId} → TollItems[{Id, Name}] of the house's community, CanPay, Reason, AliPayType;
		// IsRightUser "false" when no code is bound
		server.on("GetTollItemList", params -> {
			JSONObject user = store.user(params);
			if (user != null && ClientCodeMethods.defaultCode(store, user) == null) {
				return PolyServer.fail("您还没有绑定客户号").put("IsRightUser", "false");
			}
			JSONObject house = user == null ? null : house(store, user, params.optString("houseId"));
			if (house == null) {
				return PolyServer.fail("没有找到该房间");
			}
			JSONObject community = community(store, user);
			JSONArray items = new JSONArray();
			for (JSONObject t : each(store.list("tollItems"))) {
				if (t.getInt("CommunityID") == community.getInt("ID")) {
					items.put(new JSONObject().put("Id", t.getString("Id")).put("Name", t.getString("Name")));
				}
			}
			return PolyServer.ok().put("TollItems", items).put("CanPay", community.optBoolean("PreCanPay"))
					.put("Reason", community.optString("PreReason")).put("AliPayType", community.optInt("AliPayType"));
		});

		// {UserId, HouseId, PayMethod, Remark, Total, TollItemId, HandlingCharge, Subject, Body} → OrderInfo of a new
		// unpaid prepayment order (PayType 2)
		server.on("GetPrePaymentByAliQuickPay", params -> {
			JSONObject user = store.user(params);
			JSONObject house = user == null ? null : house(store, user, params.optString("HouseId"));
			if (house == null) {
				return PolyServer.fail("没有找到该房间");
			}
			JSONObject community = community(store, user);
			JSONObject item = store.find("tollItems", "Id", params.optString("TollItemId"));
			if (item == null || item.getInt("CommunityID") != community.getInt("ID")) {
				return PolyServer.fail("没有该预缴项目");
			}
			if (!community.optBoolean("PreCanPay")) {
				return PolyServer.fail(community.optString("PreReason"));
			}
			BigDecimal total = money(params.optDouble("Total", 0));
			if (total.signum() <= 0) {
				return PolyServer.fail("预缴金额必须大于0");
			}
			JSONObject order = newOrder(store, user, 2, house, total).put("TollItemId", item.getInt("Id"));
			return PolyServer.ok().put("OrderInfo", orderInfo(order, params));
		});

		// {UserId, PageIndex} → CustomerIntegral (the points of the default code) and a page of its
		// Records[{Number, NumberType, IntegralCount, BigType, SmallType, CreateTime}], newest first;
		// IsRightUser "false" when no code is bound
		server.on("GetIntegralRecord", params -> {
			JSONObject user = store.user(params);
			JSONObject code = user == null ? null : ClientCodeMethods.defaultCode(store, user);
			if (code == null) {
				return PolyServer.fail("您还没有绑定客户号").put("IsRightUser", "false");
			}
			JSONArray mine = new JSONArray();
			for (JSONObject r : each(store.list("integralRecords"))) {
				if (r.getString("ClientCode").equals(code.getString("ClientCode"))) {
					mine.put(r);
				}
			}
			JSONArray page = new JSONArray();
			int start = params.optInt("PageIndex") * PAGE_SIZE;
			for (int i = mine.length() - 1 - start; i >= 0 && i > mine.length() - 1 - start - PAGE_SIZE; i--) {
				JSONObject r = mine.getJSONObject(i);
				page.put(new JSONObject().put("Number", r.getString("Number")).put("NumberType", r.getString("NumberType"))
						.put("IntegralCount", r.getInt("IntegralCount")).put("BigType", r.getInt("BigType"))
						.put("SmallType", r.getInt("SmallType")).put("CreateTime", r.getString("CreateTime")));
			}
			return PolyServer.ok().put("CustomerIntegral", customerIntegral(store, user)).put("Records", page);
		});

		// The pay page: jump.html?uid=CreditId&returnurl=/pay/pay.aspx?... takes no money. It shows the order
		// and goes on to returnurl with pay_result=cancel (fail when the credit is unknown); /pay/ shows that result.
		server.serve("/jump.html", (path, query) -> {
			String uid = "", returnUrl = "/pay/pay.aspx?";
			for (String part : (query == null ? "" : query).split("&")) {
				if (part.startsWith("uid=")) {
					uid = part.substring(4);
				} else if (part.startsWith("returnurl=")) {
					returnUrl = URLDecoder.decode(part.substring(10), "UTF-8");
				}
			}
			String result;
			synchronized (store) {
				result = store.find("credits", "CreditId", uid) == null ? "fail" : "cancel";
			}
			String next = returnUrl + (returnUrl.contains("?") ? "&" : "?") + "pay_result=" + result;
			return page("在线支付", "订单：" + returnUrl + "<br>本页不收款，支付未完成。", next);
		});
		server.serve("/pay/", (path, query) -> page("支付结果", "pay_result: " + query, null));
	}

	static Object[] page(String title, String body, String next) throws Exception {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ (next == null ? "" : "<meta http-equiv=\"refresh\" content=\"1;url=" + next.replace("&", "&amp;") + "\">")
				+ "</head><body><h3>" + title + "</h3><p>" + body.replace("&", "&amp;") + "</p></body></html>";
		return new Object[] { html.getBytes("UTF-8"), "text/html; charset=utf-8" };
	}

	static Iterable<JSONObject> each(JSONArray array) throws Exception {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** A house of the user's default code, or null. */
	static JSONObject house(Store store, JSONObject user, String id) throws Exception {
		JSONObject code = ClientCodeMethods.defaultCode(store, user);
		for (JSONObject h : each(code == null ? new JSONArray() : code.getJSONArray("Houses"))) {
			if (h.getString("Id").equals(id)) {
				return h;
			}
		}
		return null;
	}

	/** The community of the user's default code (an empty record when none is bound). */
	static JSONObject community(Store store, JSONObject user) throws Exception {
		JSONObject code = ClientCodeMethods.defaultCode(store, user);
		JSONObject community = code == null ? null : store.find("communities", "ID", code.getInt("CommunityID"));
		return community == null ? new JSONObject().put("ID", 0) : community;
	}

	static JSONObject order(Store store, JSONObject user, int paymentId) throws Exception {
		JSONObject order = store.find("feePayments", "PaymentId", paymentId);
		return order != null && order.getInt("UserId") == user.getInt("UserId") ? order : null;
	}

	static JSONObject newOrder(Store store, JSONObject user, int payType, JSONObject house, BigDecimal total) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		JSONObject order = new JSONObject().put("PaymentId", store.nextId("feePayments", "PaymentId"))
				.put("UserId", user.getInt("UserId")).put("PayType", payType).put("House", house.getString("Name"))
				.put("Total", total.doubleValue()).put("Integral", 0).put("CreateTime", format.format(new Date()));
		store.list("feePayments").put(order);
		return order;
	}

	/** The order as the Alipay SDK takes it; signed by the service (here a digest of the fields). */
	static String orderInfo(JSONObject order, JSONObject params) throws Exception {
		String info = "out_trade_no=\"" + order.getInt("PaymentId") + "\"&subject=\"" + params.optString("Subject")
				+ "\"&body=\"" + params.optString("Body") + "\"&total_fee=\"" + text(money(order.getDouble("Total")))
				+ "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\"";
		return info + "&sign=\"" + Integer.toHexString(info.hashCode()) + "\"&sign_type=\"RSA\"";
	}

	/** The points of the user's default code: the sum of its records. */
	static int customerIntegral(Store store, JSONObject user) throws Exception {
		JSONObject code = ClientCodeMethods.defaultCode(store, user);
		int sum = 0;
		for (JSONObject r : each(store.list("integralRecords"))) {
			if (code != null && r.getString("ClientCode").equals(code.getString("ClientCode"))) {
				sum += r.getInt("IntegralCount");
			}
		}
		return sum;
	}

	/** The points held by the user's unpaid orders. */
	static int lockedIntegral(Store store, JSONObject user) throws Exception {
		int sum = 0;
		for (JSONObject p : each(store.list("feePayments"))) {
			if (p.getInt("UserId") == user.getInt("UserId")) {
				sum += p.optInt("Integral");
			}
		}
		return sum;
	}

	/** The points that may pay towards this total: the free ones, up to INTEGRAL_PERCENT of it. */
	static int integralFor(Store store, JSONObject user, BigDecimal total) throws Exception {
		int most = total.multiply(BigDecimal.valueOf(INTEGRAL_PERCENT)).multiply(BigDecimal.valueOf(INTEGRAL_PER_YUAN)).intValue();
		return Math.max(0, Math.min(customerIntegral(store, user) - lockedIntegral(store, user), most));
	}

	static BigDecimal worth(int integral) {
		return BigDecimal.valueOf(integral).divide(BigDecimal.valueOf(INTEGRAL_PER_YUAN), 2, RoundingMode.HALF_UP);
	}

	/** The community's handling charge on what is paid, to the cent. */
	static BigDecimal handling(JSONObject community, BigDecimal paid) {
		return paid.multiply(BigDecimal.valueOf(community.optDouble("HandlingRate", 0))).setScale(2, RoundingMode.HALF_UP);
	}

	static BigDecimal money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
	}

	static String text(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** "yyyy-MM-dd HH:mm:ss" (service time, +0800) in the service's form "/Date(ms+0800)/"; "" stays "". */
	static String serviceDate(String time) throws Exception {
		if (time.isEmpty()) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return Store.date(format.parse(time).getTime());
	}
}
