/*
 * Part of the SOAP service stand-in (see PolyServer): the privacy agreement.
 */
package com.mitevia.polypass.server;

import org.json.JSONArray;

public class PushMethods {

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {Version} → Version: the newest of the agreement versions published ("explain"), which the app
		// asks its user to accept when it differs from the Version it sent
		server.on("GetExplainConfigure", params -> {
			JSONArray versions = store.list("explain");
			String newest = "";
			for (int i = 0; i < versions.length(); i++) {
				String v = versions.getJSONObject(i).getString("Version");
				if (newest.isEmpty() || AccountMethods.compareVersions(v, newest) > 0) {
					newest = v;
				}
			}
			return PolyServer.ok().put("Version", newest);
		});
	}
}
