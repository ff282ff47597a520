/*
 * Part of the SOAP service stand-in (see PolyServer): its in-memory data, seeded from the one data
 * file polypass-data.json. Writes change the store, so a later read shows them; reset() reloads it.
 */
package com.mitevia.polypass.server;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	private JSONObject data;

	public Store() {
		reset();
	}

	public synchronized void reset() {
		try {
			InputStream in = Store.class.getResourceAsStream("/polypass-data.json");
			data = new JSONObject(new String(PolyServer.readAll(in), "UTF-8"));
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read polypass-data.json", e);
		}
	}

	public JSONObject root() {
		return data;
	}

	public JSONArray list(String name) throws Exception {
		if (!data.has(name)) {
			data.put(name, new JSONArray());
		}
		return data.getJSONArray(name);
	}

	/** The first object in the list whose key has that value (compared as text), or null. */
	public JSONObject find(String list, String key, Object value) throws Exception {
		JSONArray items = list(list);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.has(key) && item.get(key).toString().equals(String.valueOf(value))) {
				return item;
			}
		}
		return null;
	}

	/** One more than the largest value of key in the list. */
	public int nextId(String list, String key) throws Exception {
		int max = 0;
		JSONArray items = list(list);
		for (int i = 0; i < items.length(); i++) {
			max = Math.max(max, items.getJSONObject(i).optInt(key));
		}
		return max + 1;
	}

	/** The user a request names under any of the keys the app uses (userid, UserId, UserID), or null. */
	public JSONObject user(JSONObject params) throws Exception {
		for (String key : new String[] { "userid", "UserId", "UserID" }) {
			String id = params.optString(key);
			if (!id.isEmpty()) {
				return find("users", "UserId", id);
			}
		}
		return null;
	}

	/** A time in the service's form "/Date(ms+0800)/". */
	public static String date(long millis) {
		return "/Date(" + millis + "+0800)/";
	}
}
