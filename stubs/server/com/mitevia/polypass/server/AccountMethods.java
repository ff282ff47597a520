/*
 * Part of the SOAP service stand-in (see PolyServer): the version check and the account methods.
 */
package com.mitevia.polypass.server;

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
		server.serve("/upgrade/", (path, query) -> new Object[] {
				("update package " + store.root().getJSONObject("version").getString("Ver")).getBytes("UTF-8"),
				"application/vnd.android.package-archive" });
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
