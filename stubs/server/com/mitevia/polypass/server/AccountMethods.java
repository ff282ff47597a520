/*
 * Part of the SOAP service stand-in (see PolyServer): the version check and the account methods.
 */
package com.mitevia.polypass.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountMethods {

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {CurrVer} → the newest version; NeedUpgrade when it is above the one the app runs
		server.on("CheckNewVer", params -> {
			JSONObject version = store.root().getJSONObject("version");
			String current = params.optString("CurrVer");
			boolean newer = !current.isEmpty() && compareVersions(version.getString("Ver"), current) > 0;
			return PolyServer.ok().put("Ver", version.getString("Ver"))
					.put("NeedUpgrade", newer && version.optBoolean("NeedUpgrade"))
					.put("IsMandatory", newer && version.optBoolean("IsMandatory"))
					.put("Path", server.baseUrl() + version.getString("Path"));
		});
		// {LoginType 2, UserName, Password} or {LoginType 3, ClientCode} → UserId, Title, ClientCode, IsNewCustomer;
		// the Baidu push ids sent with them (UserId, ChannelId) are kept on the user as PushUserId, ChannelId
		server.on("UserLogin", params -> {
			JSONObject user;
			if (params.optInt("LoginType") == 3) {
				user = ownerOf(store, params.optString("ClientCode").replace(" ", ""));
				if (user == null) {
					return PolyServer.fail("客户号不存在");
				}
			} else {
				user = store.find("users", "UserName", params.optString("UserName"));
				if (user == null || !user.getString("Password").equals(params.optString("Password"))) {
					return PolyServer.fail("用户名或密码错误");
				}
			}
			if (params.has("ChannelId")) {
				user.put("PushUserId", params.optString("UserId")).put("ChannelId", params.optString("ChannelId"));
			}
			JSONObject code = ClientCodeMethods.defaultCode(store, user);
			JSONObject community = code == null ? null : store.find("communities", "ID", code.getInt("CommunityID"));
			return PolyServer.ok().put("UserId", user.getInt("UserId"))
					.put("Title", community == null ? "" : community.getString("CommunityName"))
					.put("ClientCode", code == null ? "" : code.getString("ClientCode"))
					.put("IsNewCustomer", String.valueOf(user.optBoolean("IsNewCustomer")));
		});
		// {UserId} → PhoneNumber, Email, LoginId, FullName
		server.on("GetUserInfo", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			return PolyServer.ok().put("PhoneNumber", user.optString("PhoneNumber")).put("Email", user.optString("Email"))
					.put("LoginId", String.valueOf(user.getInt("UserId"))).put("FullName", user.optString("FullName"));
		});
		// {UserId, PhoneNumber, Email, FullName} → IsSuccess; the user's record takes the three values
		server.on("ModifyUserInfo", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			user.put("PhoneNumber", params.optString("PhoneNumber")).put("Email", params.optString("Email"))
					.put("FullName", params.optString("FullName"));
			return PolyServer.ok();
		});
		server.serve("/upgrade/", (path, query) -> new Object[] {
				("update package " + store.root().getJSONObject("version").getString("Ver")).getBytes("UTF-8"),
				"application/vnd.android.package-archive" });
	}

	/** The user that has this client code bound, or null. */
	static JSONObject ownerOf(Store store, String clientCode) throws Exception {
		JSONArray users = store.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONArray codes = users.getJSONObject(i).getJSONArray("ClientCodes");
			for (int j = 0; j < codes.length(); j++) {
				if (codes.getString(j).equals(clientCode)) {
					return users.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** Compares dotted versions part by part as numbers: "1.10" is above "1.9". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
