/*
 * Part of the SOAP service stand-in (see PolyServer): banner pictures and the pictures' files, notices
 * and news, activity sign-ups, and the new notices the app polls for.
 */
package com.mitevia.polypass.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsMethods {

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {userid, communityID, TypeID} → List[{PicUrl, Content, LinkUrl}] of that tab and community
		server.on("GetNewsPicsByTypeID", params -> {
			JSONArray list = new JSONArray();
			JSONArray pictures = store.list("adPictures");
			for (int i = 0; i < pictures.length(); i++) {
				JSONObject p = pictures.getJSONObject(i);
				if (p.optInt("TypeID") == params.optInt("TypeID")
						&& (p.optInt("CommunityID") == 0 || p.optInt("CommunityID") == params.optInt("communityID"))) {
					list.put(new JSONObject().put("PicUrl", server.baseUrl() + p.getString("PicUrl"))
							.put("Content", p.optString("Content")).put("LinkUrl", p.optString("LinkUrl")));
				}
			}
			return PolyServer.ok().put("List", list);
		});
		// {UserID, typeName, pageNumber, communityID} → List[{Title, Date, Content, PicUrl, BriefContent, ContentID,
		// IsActivity, ActivityBeginTime, ActivityEndTime}]: that page (from 0) of the type's news of the community, newest first
		server.on("GetNewsList", params -> {
			List<JSONObject> news = news(store, params.optString("typeName"), params.optInt("communityID"), 0);
			JSONArray list = new JSONArray();
			for (int i = params.optInt("pageNumber") * PAGE_SIZE; i < news.size() && list.length() < PAGE_SIZE; i++) {
				list.put(row(server, news.get(i)));
			}
			return PolyServer.ok().put("List", list);
		});
		// {UserId, NewsId} → LimitNumber, Count (people signed up), IsShow, State ("1" when this user has signed up)
		server.on("GetActivityRegiterCount", params -> {
			JSONObject news = store.find("news", "ContentID", params.optInt("NewsId"));
			if (news == null) {
				return PolyServer.fail("活动不存在");
			}
			String state = "0";
			JSONArray signups = store.list("signups");
			for (int i = 0; i < signups.length(); i++) {
				JSONObject s = signups.getJSONObject(i);
				if (s.getInt("NewsId") == news.getInt("ContentID") && s.getInt("UserId") == params.optInt("UserId")) {
					state = "1";
				}
			}
			return PolyServer.ok().put("LimitNumber", news.optInt("LimitNumber")).put("Count", signedUp(store, news))
					.put("IsShow", String.valueOf(news.optBoolean("IsShow"))).put("State", state);
		});
		// {UserId, NewsId, HouseId, LinkName, LinkPhone, PersonCount} → a sign-up for a house of the user's default code;
		// refused past LimitNumber; IsRightUser "false" when no code is bound
		server.on("SubmitActivityRegiter", params -> {
			JSONObject user = store.user(params);
			JSONObject news = store.find("news", "ContentID", params.optInt("NewsId"));
			if (user == null || news == null) {
				return PolyServer.fail(user == null ? "用户不存在" : "活动不存在");
			}
			JSONObject code = ClientCodeMethods.defaultCode(store, user);
			if (code == null) {
				return PolyServer.fail("您还没有绑定客户号").put("IsRightUser", "false");
			}
			JSONArray houses = code.getJSONArray("Houses");
			boolean ownHouse = false;
			for (int i = 0; i < houses.length(); i++) {
				ownHouse |= houses.getJSONObject(i).getInt("Id") == params.optInt("HouseId");
			}
			if (!ownHouse) {
				return PolyServer.fail("房间不存在");
			}
			int limit = news.optInt("LimitNumber"), count = signedUp(store, news);
			if (limit > 0 && count + params.optInt("PersonCount") > limit) {
				return PolyServer.fail("剩余可报名人数为" + (limit - count) + "人");
			}
			store.list("signups").put(new JSONObject().put("NewsId", news.getInt("ContentID"))
					.put("UserId", user.getInt("UserId")).put("HouseId", params.optInt("HouseId"))
					.put("LinkName", params.optString("LinkName")).put("LinkPhone", params.optString("LinkPhone"))
					.put("PersonCount", params.optInt("PersonCount")));
			return PolyServer.ok();
		});
		// {userid, LastNewsTime "yyyy-MM-dd HH:mm:ss"} → List[{Title, Date, Content, PicUrl, BriefContent}] of the notices
		// (bl_tzgg) of the user's community newer than that, and LastNewsTime: the newest one's time
		server.on("GetNewsAnnList", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONObject code = ClientCodeMethods.defaultCode(store, user);
			long since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(params.getString("LastNewsTime")).getTime();
			// LastNewsTime is in whole seconds: a notice of that second, milliseconds and all, is not newer
			List<JSONObject> news = news(store, "bl_tzgg", code == null ? 0 : code.getInt("CommunityID"), since + 999);
			JSONArray list = new JSONArray();
			for (JSONObject n : news) {
				list.put(row(server, n));
			}
			long last = news.isEmpty() ? since : news.get(0).getLong("Date");
			return PolyServer.ok().put("List", list).put("LastNewsTime", Store.date(last));
		});
		server.serve("/pics/", (path, query) -> new Object[] { picture(path), "image/png" });
	}

	static final int PAGE_SIZE = 10;

	/** The news of a type for all communities (CommunityID 0) and this one, dated after since, newest first. */
	static List<JSONObject> news(Store store, String type, int communityId, long since) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = store.list("news");
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (n.getString("TypeName").equals(type) && n.getLong("Date") > since
					&& (n.optInt("CommunityID") == 0 || n.optInt("CommunityID") == communityId)) {
				found.add(n);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("Date"), a.optLong("Date")));
		return found;
	}

	static JSONObject row(PolyServer server, JSONObject n) throws Exception {
		String pic = n.optString("PicUrl");
		JSONObject row = new JSONObject().put("Title", n.getString("Title")).put("Date", Store.date(n.getLong("Date")))
				.put("Content", n.getString("Content")).put("PicUrl", pic.isEmpty() ? "" : server.baseUrl() + pic)
				.put("BriefContent", n.optString("BriefContent")).put("ContentID", n.getInt("ContentID"))
				.put("IsActivity", n.optBoolean("IsActivity"));
		if (n.optBoolean("IsActivity")) {
			row.put("ActivityBeginTime", Store.date(n.getLong("ActivityBeginTime")))
					.put("ActivityEndTime", Store.date(n.getLong("ActivityEndTime")));
		}
		return row;
	}

	/** The number of people signed up for an activity. */
	static int signedUp(Store store, JSONObject news) throws Exception {
		int count = 0;
		JSONArray signups = store.list("signups");
		for (int i = 0; i < signups.length(); i++) {
			if (signups.getJSONObject(i).getInt("NewsId") == news.getInt("ContentID")) {
				count += signups.getJSONObject(i).getInt("PersonCount");
			}
		}
		return count;
	}

	/** A 160x90 picture of one colour, chosen by its name, so that pictures tell apart. */
	static byte[] picture(String name) throws Exception {
		int rgb = name.hashCode() & 0xFFFFFF;
		int w = 160, h = 90;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, k = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				raw[k++] = (byte) (rgb >> 16);
				raw[k++] = (byte) (rgb >> 8);
				raw[k++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(w);
		ihdr.writeInt(h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
