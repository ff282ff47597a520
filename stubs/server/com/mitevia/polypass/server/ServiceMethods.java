/*
 * Part of the SOAP service stand-in (see PolyServer): service requests and complaints.
 */
package com.mitevia.polypass.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMethods {
	private static final String[] COMPLAINT_KINDS = { "投诉", "建议", "表扬" };

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {userid} → ComplaintTypes[{Id, Name}]; IsRightUser "false" when no client code is bound
		server.on("GetComplaintTypeList", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			if (ClientCodeMethods.defaultCode(store, user) == null) {
				return PolyServer.fail("您还没有绑定客户号").put("IsRightUser", "false");
			}
			return PolyServer.ok().put("IsRightUser", "true").put("ComplaintTypes", store.list("complaintTypes"));
		});

		// {userid, HouseId, ServiceTypeName, ContactName, Phone, Appointment, StartTime, EndTime, Description,
		// ServiceContent} → State, Message; the house must be one of the user's default code
		server.on("ApplyPropertyService", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONObject house = house(store, user, params.optString("HouseId"));
			if (house == null) {
				return PolyServer.fail("请选择房间");
			}
			JSONObject request = newRequest(store, user, params.optString("ServiceTypeName"), params)
					.put("HouseId", house.getInt("Id")).put("HouseName", house.getString("Name"))
					.put("Appointment", time(params.optString("Appointment")))
					.put("StartTime", time(params.optString("StartTime")))
					.put("EndTime", time(params.optString("EndTime")))
					.put("Description", params.optString("ServiceContent", params.optString("Description")));
			return PolyServer.ok().put("State", "true").put("Message", "申请已提交，单号" + request.getString("BillNo"));
		});

		// {userid, TypeID 1 投诉/2 建议/3 表扬, ComplaintTypeNumber, ContactName, Phone, Description, PicFiles[Base64]}
		// → State, Message; stored with PicCount
		server.on("CreateComplaintBill", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			int kind = params.optInt("TypeID");
			if (kind < 1 || kind > COMPLAINT_KINDS.length) {
				return PolyServer.fail("类型不正确");
			}
			JSONArray pics = params.optJSONArray("PicFiles");
			JSONObject bill = newRequest(store, user, COMPLAINT_KINDS[kind - 1], params)
					.put("ComplaintTypeNumber", params.optString("ComplaintTypeNumber"))
					.put("Description", params.optString("Description"))
					.put("PicCount", pics == null ? 0 : pics.length());
			return PolyServer.ok().put("State", "true")
					.put("Message", COMPLAINT_KINDS[kind - 1] + "已提交，单号" + bill.getString("BillNo"));
		});

		// {userid, StartDate, EndDate ("yyyy-MM-dd", both days included, either may be left out)} → Requests[{BillNo,
		// ServiceTypeName, HouseName, ContactName, Phone, StartTime, EndTime, Description, CreateTime, State}],
		// the user's service requests and complaints made in that range, newest first
		server.on("GetRequestServiceList", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			String from = params.optString("StartDate"), to = params.optString("EndDate");
			JSONArray all = store.list("requests"), found = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject r = all.getJSONObject(i);
				String day = r.getString("CreateTime").substring(0, 10);
				if (r.getInt("UserId") == user.getInt("UserId") && (from.isEmpty() || day.compareTo(day(from)) >= 0)
						&& (to.isEmpty() || day.compareTo(day(to)) <= 0)) {
					JSONObject row = new JSONObject();
					for (String key : new String[] { "BillNo", "ServiceTypeName", "HouseName", "ContactName", "Phone",
							"StartTime", "EndTime", "Description", "CreateTime", "State" }) {
						row.put(key, r.optString(key));
					}
					found.put(row);
				}
			}
			return PolyServer.ok().put("Requests", found);
		});
	}

	/** A new record in "requests" for the user, with the fields both kinds share. */
	private static JSONObject newRequest(Store store, JSONObject user, String type, JSONObject params)
			throws Exception {
		JSONObject request = new JSONObject().put("BillNo", String.valueOf(store.nextId("requests", "BillNo")))
				.put("UserId", user.getInt("UserId")).put("ServiceTypeName", type)
				.put("ContactName", params.optString("ContactName")).put("Phone", params.optString("Phone"))
				.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("State", "待处理");
		store.list("requests").put(request);
		return request;
	}

	/** The house of that id among the houses of the user's default client code, or null. */
	private static JSONObject house(Store store, JSONObject user, String id) throws Exception {
		JSONObject code = ClientCodeMethods.defaultCode(store, user);
		JSONArray houses = code == null ? new JSONArray() : code.getJSONArray("Houses");
		for (int i = 0; i < houses.length(); i++) {
			if (houses.getJSONObject(i).get("Id").toString().equals(id)) {
				return houses.getJSONObject(i);
			}
		}
		return null;
	}

	/** A time the app sends ("yyyy-M-d H:mm" with or without seconds, or a day alone: its start) as
	 * "yyyy-MM-dd HH:mm:ss"; "" for the app's placeholder for no time (a year before 2000) and for text that is no time. */
	private static String time(String text) {
		try {
			Date d = new SimpleDateFormat("yyyy-M-d H:mm").parse(text.trim().contains(" ") ? text : text + " 0:00");
			return d.before(new SimpleDateFormat("yyyy").parse("2000")) ? ""
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
		} catch (ParseException e) {
			return "";
		}
	}

	/** A day the app sends ("yyyy-M-d") as "yyyy-MM-dd", so it compares as text with CreateTime. */
	private static String day(String text) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(new SimpleDateFormat("yyyy-M-d").parse(text));
	}
}
