/*
 * Part of the SOAP service stand-in (see PolyServer): a user's client code, its owner and houses.
 */
package com.mitevia.polypass.server;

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
