/*
 * Part of the SOAP service stand-in (see PolyServer): a user's client code, its owner and houses;
 * binding and switching client codes; the communities near a position.
 */
package com.mitevia.polypass.server;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientCodeMethods {

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {userid} → ClientCode and ClientCodeToShow of the user's default code ("" when none is bound)
		server.on("GetUserClientCode", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONObject code = defaultCode(store, user);
			String clientCode = code == null ? "" : code.getString("ClientCode");
			return PolyServer.ok().put("ClientCode", clientCode).put("ClientCodeToShow", toShow(clientCode));
		});

		// {userid} → FullName, PhoneNumber, CommunityName of the owner of the default code (the user's own
		// name and phone when none is bound)
		server.on("GetOwnerInfo", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONObject code = defaultCode(store, user);
			if (code == null) {
				return PolyServer.ok().put("FullName", user.optString("FullName"))
						.put("PhoneNumber", user.optString("PhoneNumber")).put("CommunityName", "");
			}
			return PolyServer.ok().put("FullName", code.getString("Name")).put("PhoneNumber", code.getString("Phone"))
					.put("CommunityName", communityName(store, code));
		});

		// {userid} → Houses[{Id, Name}] of the default code; IsRightUser "false" when no code is bound
		server.on("GetUserHouses", params -> {
			JSONObject user = store.user(params);
			JSONObject code = user == null ? null : defaultCode(store, user);
			if (code == null) {
				return PolyServer.fail("您还没有绑定客户号").put("IsRightUser", "false");
			}
			return PolyServer.ok().put("IsRightUser", "true").put("Houses", code.getJSONArray("Houses"));
		});

		// {userid} → ClientCodes[{ClientCode, ClientCodeWithCommunity}] bound to the user
		server.on("GetUserClientCodeList", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONArray codes = new JSONArray();
			JSONArray bound = user.getJSONArray("ClientCodes");
			for (int i = 0; i < bound.length(); i++) {
				codes.put(entry(store, store.find("clientCodes", "ClientCode", bound.getString(i))));
			}
			return PolyServer.ok().put("ClientCodes", codes);
		});

		// {UserId, ClientCode} → ClientCodeToShow of the bound code that becomes the user's default
		server.on("SetDefaultClientCode", params -> {
			JSONObject user = store.user(params);
			String clientCode = params.optString("ClientCode");
			if (user == null || !bound(user, clientCode)) {
				return PolyServer.fail("客户号不存在");
			}
			user.put("DefaultClientCode", clientCode);
			return PolyServer.ok().put("ClientCodeToShow", toShow(clientCode));
		});

		// {PhoneNumber, UserID} → a new six-digit code for that phone, written to the log as the SMS
		// gateway would deliver it; refused when no client code is registered to the phone
		server.on("SendKHHVerCode", params -> {
			JSONObject user = store.user(params);
			String phone = params.optString("PhoneNumber");
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			if (store.find("clientCodes", "Phone", phone) == null) {
				return PolyServer.fail("该手机号没有登记客户号");
			}
			String verCode = String.format("%06d", random.nextInt(1000000));
			JSONObject sent = verCode(store, user, phone);
			if (sent == null) {
				sent = new JSONObject().put("UserId", user.getInt("UserId")).put("PhoneNumber", phone);
				store.list("verCodes").put(sent);
			}
			sent.put("VerCode", verCode).put("Verified", false);
			System.out.println("[sms] " + phone + ": 您的验证码是" + verCode);
			return PolyServer.ok();
		});

		// {UserId, VerCode, PhoneNumber} → ClientCodes[{ClientCode, ClientCodeToShow,
		// ClientCodeWithCommunity, IDNumber, Name}] registered to the phone, when the code is the one
		// last sent to it
		server.on("CheckAndGetClientCodeList", params -> {
			JSONObject user = store.user(params);
			String phone = params.optString("PhoneNumber");
			JSONObject sent = user == null ? null : verCode(store, user, phone);
			if (sent == null || !sent.getString("VerCode").equals(params.optString("VerCode"))) {
				return PolyServer.fail("验证码错误");
			}
			sent.put("Verified", true);
			JSONArray codes = new JSONArray();
			JSONArray all = store.list("clientCodes");
			for (int i = 0; i < all.length(); i++) {
				JSONObject code = all.getJSONObject(i);
				if (code.getString("Phone").equals(phone)) {
					codes.put(entry(store, code).put("ClientCodeToShow", toShow(code.getString("ClientCode")))
							.put("IDNumber", code.getString("IDNumber")).put("Name", code.getString("Name")));
				}
			}
			return PolyServer.ok().put("ClientCodes", codes);
		});

		// {UserId, Code} → binds a code of a phone the user has verified and makes it the default
		server.on("BindClientCode", params -> {
			JSONObject user = store.user(params);
			JSONObject code = store.find("clientCodes", "ClientCode", params.optString("Code"));
			JSONObject sent = user == null || code == null ? null : verCode(store, user, code.getString("Phone"));
			if (sent == null || !sent.getBoolean("Verified")) {
				return PolyServer.fail("客户号不存在或手机号未验证");
			}
			bind(user, code.getString("ClientCode"));
			return PolyServer.ok();
		});

		// {UserId, lgn, lat} → LocationCommunityID, LocationCommunityName (the nearest community within
		// 10 km; 0 and "" when none is) and Items[{CityID, CityName, ID, CommunityName}], every community
		server.on("GetCommunitiesByPosition", params -> {
			double lng = params.optDouble("lgn"), lat = params.optDouble("lat");
			JSONObject nearest = null;
			double best = 10;
			JSONArray items = new JSONArray();
			JSONArray communities = store.list("communities");
			for (int i = 0; i < communities.length(); i++) {
				JSONObject community = communities.getJSONObject(i);
				JSONObject city = store.find("cities", "CityID", community.getInt("CityID"));
				items.put(new JSONObject().put("CityID", city.getInt("CityID")).put("CityName", city.getString("CityName"))
						.put("ID", community.getInt("ID")).put("CommunityName", community.getString("CommunityName")));
				double km = Math.hypot((community.getDouble("Lng") - lng) * 111.32 * Math.cos(Math.toRadians(lat)),
						(community.getDouble("Lat") - lat) * 110.57);
				if (km < best) {
					best = km;
					nearest = community;
				}
			}
			return PolyServer.ok().put("LocationCommunityID", nearest == null ? 0 : nearest.getInt("ID"))
					.put("LocationCommunityName", nearest == null ? "" : nearest.getString("CommunityName"))
					.put("Items", items);
		});
	}

	private static final Random random = new Random();

	/** The verification code last sent to this phone for this user, or null. */
	static JSONObject verCode(Store store, JSONObject user, String phone) throws Exception {
		JSONArray sent = store.list("verCodes");
		for (int i = 0; i < sent.length(); i++) {
			JSONObject s = sent.getJSONObject(i);
			if (s.getInt("UserId") == user.getInt("UserId") && s.getString("PhoneNumber").equals(phone)) {
				return s;
			}
		}
		return null;
	}

	/** Whether the code is among the user's bound codes. */
	static boolean bound(JSONObject user, String clientCode) throws Exception {
		JSONArray codes = user.getJSONArray("ClientCodes");
		for (int i = 0; i < codes.length(); i++) {
			if (codes.getString(i).equals(clientCode)) {
				return true;
			}
		}
		return false;
	}

	/** Adds the code to the user's codes, when not there yet, and makes it the default. */
	static void bind(JSONObject user, String clientCode) throws Exception {
		if (!bound(user, clientCode)) {
			user.getJSONArray("ClientCodes").put(clientCode);
		}
		user.put("DefaultClientCode", clientCode);
	}

	/** A code as the lists show it: ClientCode and ClientCodeWithCommunity, "1002 0030 0401 幸福家园". */
	static JSONObject entry(Store store, JSONObject code) throws Exception {
		return new JSONObject().put("ClientCode", code.getString("ClientCode"))
				.put("ClientCodeWithCommunity", toShow(code.getString("ClientCode")) + " " + communityName(store, code));
	}

	/** The client code record the user has chosen as default, or null when none is bound. */
	static JSONObject defaultCode(Store store, JSONObject user) throws Exception {
		String code = user.optString("DefaultClientCode");
		return code.isEmpty() ? null : store.find("clientCodes", "ClientCode", code);
	}

	static String communityName(Store store, JSONObject code) throws Exception {
		JSONObject community = store.find("communities", "ID", code.getInt("CommunityID"));
		return community == null ? "" : community.getString("CommunityName");
	}

	/** A client code as the app shows it, in groups of four: "1002 0030 0401". */
	static String toShow(String clientCode) {
		return clientCode.replaceAll("(\\d{4})(?=\\d)", "$1 ");
	}
}
