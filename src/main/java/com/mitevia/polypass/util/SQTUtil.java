/*
 * Turns JSON reply texts into lists of beans, making a new list on each call. Each list method
 * reads the top-level object, takes one named array and copies its fields with the opt getters. A
 * missing field therefore becomes "" for strings, 0 for ints, false for booleans and NaN for
 * doubles, while malformed text or a missing array throws JSONException. getArrearageInfos wraps
 * the top-level totals in a one-item list instead. getFeeList also writes two static fields on
 * EstateBean, and getAdUrlList catches the exception and returns whatever it has already parsed.
 */
package com.mitevia.polypass.util;

import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.bean.ApplyBean;
import com.mitevia.polypass.bean.ComplaintBean;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.ArrearageBean;
import com.mitevia.polypass.bean.EstateBean;
import com.mitevia.polypass.bean.PayBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：SQTUtil
 *
 * 功能说明：解析服务器返回的列表数据，每次调用都返回新的列表
 *
 */
public class SQTUtil {

	/** 用户的房间："Houses":[{"Id","Name"}] */
	public static List<RoomBean> getRoom(String json) throws JSONException {
		// Ids are kept as text even when the JSON holds a number: optString turns 12 into "12".
		List<RoomBean> list = new ArrayList<RoomBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("Houses");
		// The list keeps the array's order, and an empty "Houses" array gives an empty list, not
		// an error.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			RoomBean room = new RoomBean();
			room.setRoomid(jo.optString("Id"));
			room.setRoomname(jo.optString("Name"));
			list.add(room);
		}
		return list;
	}

	/**
	 * 投诉类型（GetComplaintTypeList）："ComplaintTypes":[{"Id","Name"}]，
	 * Id为类型编号，Name为显示的类型名称
	 */
	public static List<ComplaintBean> getComplaintTypeList(String json) throws JSONException {
		List<ComplaintBean> list = new ArrayList<ComplaintBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("ComplaintTypes");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ComplaintBean bean = new ComplaintBean();
			// The type Id stays as text here, unlike getIdNameList, which reads its Id as an int.
			bean.setComplaintTypeId(jo.optString("Id"));
			bean.setComplaintType(jo.optString("Name"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 服务申请和投诉/建议/表扬记录（GetRequestServiceList）：
	 * "Requests":[{"BillNo","ServiceTypeName","HouseName","ContactName","Phone",
	 * "StartTime","EndTime","Description","CreateTime","State"}]。
	 * ServiceTypeName为申请时提交的服务名称（如"空调加时"），投诉单为"投诉"、"建议"或"表扬"；
	 * HouseName为房间名称（投诉单为空）；StartTime、EndTime、CreateTime为"yyyy-MM-dd HH:mm:ss"
	 * （没有时为空）；State为处理状态文字（如"待处理"、"已完成"）。都是字符串，缺少的键按空串处理。
	 * 返回ArrayList，调用者把它当作Serializable放进Bundle
	 */
	public static ArrayList<ApplyBean> getRequestServiceList(String json) throws JSONException {
		// Declared as ArrayList rather than List, so callers get a Serializable type without a
		// cast.
		ArrayList<ApplyBean> list = new ArrayList<ApplyBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("Requests");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ApplyBean bean = new ApplyBean();
			bean.setBillNo(jo.optString("BillNo"));
			bean.setServiceType(jo.optString("ServiceTypeName"));
			bean.setHouse(jo.optString("HouseName"));
			bean.setContactName(jo.optString("ContactName"));
			bean.setPhone(jo.optString("Phone"));
			bean.setStartTime(jo.optString("StartTime"));
			bean.setEndTime(jo.optString("EndTime"));
			bean.setDescription(jo.optString("Description"));
			bean.setCreateTime(jo.optString("CreateTime"));
			bean.setState(jo.optString("State"));
			list.add(bean);
		}
		return list;
	}

	/** 同getRoom */
	public static List<RoomBean> getRoomList(String json) throws JSONException {
		// Delegates entirely, so any change to getRoom's keys or fields applies here too.
		return getRoom(json);
	}

	/**
	 * 一个房间的欠费账单（GetLateFee的返回）：
	 * "Bills":[{"BillNo":账单号,"HouseNumber":房间名称,"TollItem":收费项目名称,
	 * "ShouldDate":应收发生日期,"CalcDate":计费日期,"BaseAmount":欠费金额,"LateFee":滞纳金,
	 * "Amount":该账单合计（欠费+滞纳金）}]。
	 * 都是字符串；日期为"yyyy-MM-dd HH:mm:ss"，金额为两位小数的文字，如"120.00"。
	 * 没有欠费时"Bills"为空数组。同一返回中的合计见getArrearageInfos
	 */
	public static List<ArrearageBean> getArrearageInfo(String json) throws JSONException {
		List<ArrearageBean> list = new ArrayList<ArrearageBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("Bills");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ArrearageBean bean = new ArrearageBean();
			bean.setBillNo(jo.optString("BillNo"));
			bean.setHouseNumber(jo.optString("HouseNumber"));
			bean.setTollItem(jo.optString("TollItem"));
			bean.setShouldDate(jo.optString("ShouldDate"));
			bean.setCalcDate(jo.optString("CalcDate"));
			// Amounts stay as text such as "120.00"; nothing here parses or adds them.
			bean.setBaseAmount(jo.optString("BaseAmount"));
			bean.setLateFee(jo.optString("LateFee"));
			bean.setAmount(jo.optString("Amount"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 一个房间欠费的合计（GetLateFee返回的顶层键，与"Bills"并列），解析为列表中唯一的一项：
	 * "TotalBaseAmount":总欠费,"TotalLateFee":总滞纳金,"TotalHandlingCharge":总手续费
	 * （这三项为两位小数的文字，如"120.00"，界面把它们相加）；
	 * "TotalAmount":应缴合计（欠费+滞纳金，数字）,"TotalDiscount":总优惠（数字）,
	 * "TotalRealAmount":不使用保利币时的实付金额（合计+手续费-优惠，数字）；
	 * "CanPay":能否缴费（true/false）,"Reason":不能缴费的原因；
	 * "IntegralNum":可使用的保利币个数（int）,"IntegralMoney":这些保利币抵扣的金额（数字）,
	 * "LockedIntegral":被未完成订单锁定的保利币个数（int）,
	 * "IntegralPercent":保利币最多可抵扣缴费金额的比例（0到1的数字，如0.1）
	 */
	public static List<ArrearageBean> getArrearageInfos(String json) throws JSONException {
		List<ArrearageBean> list = new ArrayList<ArrearageBean>();
		// The totals are read from the same top-level object that holds "Bills", so one reply text
		// can be passed both here and to getArrearageInfo.
		JSONObject jo = new JSONObject(json);
		ArrearageBean bean = new ArrearageBean();
		bean.setTotalBaseAmount(jo.optString("TotalBaseAmount"));
		bean.setTotalLateFree(jo.optString("TotalLateFee"));
		bean.setTotalhandlingCharges(jo.optString("TotalHandlingCharge"));
		// optDouble gives NaN when a key is missing or not numeric. A caller adding or comparing
		// these values then sees NaN rather than 0.
		bean.setTotalAmount(jo.optDouble("TotalAmount"));
		bean.setTotalDiscount(jo.optDouble("TotalDiscount"));
		bean.setTotalRealAmount(jo.optDouble("TotalRealAmount"));
		// A missing "CanPay" reads as false.
		bean.setCanpay(jo.optBoolean("CanPay"));
		bean.setReason(jo.optString("Reason"));
		// optInt gives 0 for a missing count and coerces a numeric string such as "5" to 5.
		bean.setPolyMoneyNum(jo.optInt("IntegralNum"));
		bean.setExChangeMoney(jo.optDouble("IntegralMoney"));
		bean.setLockedPolyMoneyNum(jo.optInt("LockedIntegral"));
		bean.setUsePolyMoneyPercent(jo.optDouble("IntegralPercent"));
		list.add(bean);
		return list;
	}

	/**
	 * 缴费历史（GetPaymentHistory的返回）：
	 * "Payments":[{"BillNo":单号,"House":房间名称,"TollItem":收费项目名称,"Date":缴费日期,
	 * "Amount":实收金额,"Type":收款类型（预缴的为"预收"）,"SettleType":结算方式（如"支付宝"）,
	 * "ShouldDate":应收发生日期,"CalcDate":计费日期,"TotalAmount":应收金额（数字）}]。
	 * Date和ShouldDate为"/Date(毫秒+0800)/"，CalcDate为"yyyy-MM-dd HH:mm:ss"，
	 * Amount为两位小数的文字，如"120.00"。返回ArrayList，调用者把它当作Serializable放进Bundle
	 */
	public static List<ArrearageBean> getPaymentHistory(String json) throws JSONException {
		List<ArrearageBean> list = new ArrayList<ArrearageBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("Payments");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ArrearageBean bean = new ArrearageBean();
			bean.setBillNo(jo.optString("BillNo"));
			bean.setHouse(jo.optString("House"));
			bean.setTollItem(jo.optString("TollItem"));
			// Date and ShouldDate are stored as their raw "/Date(...)/" text; no date conversion
			// happens here.
			bean.setDate(jo.optString("Date"));
			bean.setAmount(jo.optString("Amount"));
			bean.setType(jo.optString("Type"));
			bean.setSettleType(jo.optString("SettleType"));
			bean.setShouldDate(jo.optString("ShouldDate"));
			bean.setCalcDate(jo.optString("CalcDate"));
			// TotalAmount is read as a double while Amount stays as text, so one bean holds both
			// forms.
			bean.setTotalAmount(jo.optDouble("TotalAmount"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 一页未完成的缴费订单（GetFeePaymentList的返回）：
	 * "FeePayments":[{"PaymentId":订单号(int),"PayType":1欠费缴费/2预缴费(int),"House":房间名称,
	 * "Total":订单金额（两位小数的文字，如"120.00"）,"CreateTime":下单时间"yyyy-MM-dd HH:mm:ss"}]。
	 * 该页没有订单时为空数组
	 */
	public static List<PayBean> getPayBillList(String json) throws JSONException {
		List<PayBean> list = new ArrayList<PayBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("FeePayments");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			PayBean bean = new PayBean();
			// A missing or non-numeric PaymentId or PayType reads as 0, which matches neither pay
			// type 1 nor 2.
			bean.setPaymentNo(jo.optInt("PaymentId"));
			bean.setPayType(jo.optInt("PayType"));
			bean.setHouse(jo.optString("House"));
			bean.setTotal(jo.optString("Total"));
			bean.setCreateTime(jo.optString("CreateTime"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 一个房间可预缴的收费项目（GetTollItemList的返回）：
	 * "TollItems":[{"Id":收费项目编号（整数文字）,"Name":收费项目名称}]，放入RoomBean的feeid、feename；
	 * 同一返回的"CanPay"（true/false）和"Reason"（不能预缴的原因）存入EstateBean.canpay、EstateBean.reason
	 */
	public static List<RoomBean> getFeeList(String json) throws JSONException {
		List<RoomBean> list = new ArrayList<RoomBean>();
		JSONObject item = new JSONObject(json);
		// These two statics are written before "TollItems" is read. They therefore change even
		// when that array is missing and the call throws, and every later reader sees them until
		// the next call.
		EstateBean.canpay = item.optBoolean("CanPay");
		EstateBean.reason = item.optString("Reason");
		JSONArray ja = item.getJSONArray("TollItems");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			RoomBean fee = new RoomBean();
			// The item Id is stored as text, for example "7", in the same bean type that getRoom
			// fills with room fields.
			fee.setFeeid(jo.optString("Id"));
			fee.setFeename(jo.optString("Name"));
			list.add(fee);
		}
		return list;
	}

	/**
	 * 跳蚤市场的物品分类（GetFleaMarketCategoryList的返回）：
	 * "Categories":[{"Id":分类编号(int),"Name":分类名称}]
	 */
	public static List<IdNameBean> getIdNameList(String json) throws JSONException {
		List<IdNameBean> list = new ArrayList<IdNameBean>();
		JSONArray ja = new JSONObject(json).getJSONArray("Categories");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			IdNameBean bean = new IdNameBean();
			bean.setId(jo.optInt("Id"));
			bean.setName(jo.optString("Name"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 一条跳蚤市场信息的原图（GetFleaMarketPictures的返回）：
	 * "Pictures":[{"PictureID":图片编号(int),"PictureUrl":原图地址(http),"PictureType":文件类型，如"jpg"}]，
	 * 每张图片的附件编号为accessoryId。解析出错时返回已解析的部分
	 */
	public static List<ADInfo> getAdUrlList(String json, int accessoryId) {
		List<ADInfo> list = new ArrayList<ADInfo>();
		// Errors are caught for the whole call, not for each item. If entry 3 of 5 is not an
		// object, entries 1 and 2 are returned and the rest are skipped. A malformed text gives an
		// empty list.
		try {
			JSONArray ja = new JSONObject(json).getJSONArray("Pictures");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				ADInfo info = new ADInfo();
				info.setPictureId(jo.optInt("PictureID"));
				info.setUrl(jo.optString("PictureUrl"));
				info.setType(jo.optString("PictureType"));
				// Each picture gets the accessoryId the caller passed; it is not read from the
				// JSON.
				info.setAccessoryId(accessoryId);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
