/*
 * Part of the SOAP service stand-in (see PolyServer): visitor passes and the flea market.
 */
package com.mitevia.polypass.server;

import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorFleaMethods {
	private static final Random random = new Random();

	static void register(final PolyServer server) {
		final Store store = server.store;

		// {UserId, HouseId, HouseName, ClientCode, vName, vNum, vTime, vReason, IsCar, CarNo} → AccessCode, VisitTime,
		// VisitName, VisitNum, HouseName, VisitReason, CommunityName, OwnerName, IsCar, CarNo of the pass kept in visits
		server.on("CreateVisitBill", params -> {
			JSONObject user = store.user(params);
			String clientCode = params.optString("ClientCode");
			if (user == null || user != AccountMethods.ownerOf(store, clientCode)) {
				return PolyServer.fail("客户号不存在");
			}
			JSONObject code = store.find("clientCodes", "ClientCode", clientCode);
			JSONObject house = find(code.getJSONArray("Houses"), "Id", params.optInt("HouseId"));
			if (house == null) {
				return PolyServer.fail("房间不存在");
			}
			String accessCode;
			do {
				accessCode = String.format("%06d", random.nextInt(1000000));
			} while (store.find("visits", "AccessCode", accessCode) != null);
			JSONObject visit = new JSONObject().put("ID", store.nextId("visits", "ID"))
					.put("UserId", user.getInt("UserId")).put("ClientCode", clientCode)
					.put("HouseId", house.getInt("Id")).put("AccessCode", accessCode)
					.put("VisitTime", params.optString("vTime")).put("VisitName", params.optString("vName"))
					.put("VisitNum", params.optInt("vNum")).put("HouseName", house.getString("Name"))
					.put("VisitReason", params.optString("vReason"))
					.put("CommunityName", ClientCodeMethods.communityName(store, code))
					.put("OwnerName", code.getString("Name")).put("IsCar", params.optBoolean("IsCar"))
					.put("CarNo", params.optBoolean("IsCar") ? params.optString("CarNo") : "");
			store.list("visits").put(visit);
			JSONObject reply = PolyServer.ok();
			for (String key : new String[] { "AccessCode", "VisitTime", "VisitName", "VisitNum", "HouseName",
					"VisitReason", "CommunityName", "OwnerName", "IsCar", "CarNo" }) {
				reply.put(key, visit.get(key));
			}
			return reply;
		});

		// {UserId} → Categories[{Id, Name}]
		server.on("GetFleaMarketCategoryList", params -> {
			if (store.user(params) == null) {
				return PolyServer.fail("用户不存在");
			}
			return PolyServer.ok().put("Categories", store.list("fleaCategories"));
		});

		// {UserId, PicFiles[{PictureData, PictureType}], MarketType, Price, CommunityID, Title, Description, Fineness,
		// CategoryID, LinkMan, PhoneNum} → a new post in fleaPosts, its pictures under a new AccessoryID
		server.on("CreateFleaMarket", params -> {
			JSONObject user = store.user(params);
			if (user == null) {
				return PolyServer.fail("用户不存在");
			}
			JSONObject post = new JSONObject().put("ID", store.nextId("fleaPosts", "ID"))
					.put("UserId", user.getInt("UserId")).put("AccessoryID", store.nextId("fleaPosts", "AccessoryID"))
					.put("Pictures", new JSONArray());
			String error = write(store, post, params);
			if (error != null) {
				return PolyServer.fail(error);
			}
			store.list("fleaPosts").put(post);
			return PolyServer.ok();
		});

		// {ID, and the keys of CreateFleaMarket} → the user's post rewritten, new pictures added to its own
		server.on("ModifyFleaMarket", params -> {
			JSONObject post = store.find("fleaPosts", "ID", params.optInt("ID"));
			if (post == null || post.getInt("UserId") != params.optInt("UserId")) {
				return PolyServer.fail("信息不存在");
			}
			String error = write(store, post, params);
			if (error != null) {
				return PolyServer.fail(error);
			}
			return PolyServer.ok();
		});

		// {PictureID, PicAccessoryID} → the picture removed from the post of that accessory
		server.on("DeletePicture", params -> {
			JSONObject post = store.find("fleaPosts", "AccessoryID", params.optInt("PicAccessoryID"));
			JSONArray pictures = post == null ? new JSONArray() : post.getJSONArray("Pictures");
			for (int i = 0; i < pictures.length(); i++) {
				if (pictures.getJSONObject(i).getInt("PictureID") == params.optInt("PictureID")) {
					pictures.remove(i);
					return PolyServer.ok();
				}
			}
			return PolyServer.fail("图片不存在");
		});

		// {UserId, AccessoryID} → Pictures[{PictureID, PictureUrl, PictureType}] of the post of that accessory
		server.on("GetFleaMarketPictures", params -> {
			JSONObject post = store.find("fleaPosts", "AccessoryID", params.optInt("AccessoryID"));
			if (post == null) {
				return PolyServer.fail("附件不存在");
			}
			JSONArray list = new JSONArray();
			JSONArray pictures = post.getJSONArray("Pictures");
			for (int i = 0; i < pictures.length(); i++) {
				JSONObject p = pictures.getJSONObject(i);
				list.put(new JSONObject().put("PictureID", p.getInt("PictureID")).put("PictureType", p.getString("PictureType"))
						.put("PictureUrl", server.baseUrl() + "flea/" + p.getInt("PictureID") + "." + p.getString("PictureType")));
			}
			return PolyServer.ok().put("Pictures", list);
		});
		server.serve("/flea/", (path, query) -> {
			String name = path.substring(path.lastIndexOf('/') + 1);
			JSONObject picture = pictureOf(store, name.replaceAll("\\..*", ""));
			return picture == null ? null : new Object[] { Base64.getDecoder().decode(picture.getString("PictureData")),
					"image/" + picture.getString("PictureType").replace("jpg", "jpeg") };
		});
	}

	/** Writes the post's fields from a request, and adds its pictures; the error to answer, or null. */
	private static String write(Store store, JSONObject post, JSONObject params) throws Exception {
		if (store.find("fleaCategories", "Id", params.optInt("CategoryID")) == null) {
			return "分类不存在";
		}
		int type = params.optInt("MarketType");
		if (type != 1 && type != 2) {
			return "信息类别不正确";
		}
		for (String key : new String[] { "Title", "Description", "Fineness", "LinkMan", "PhoneNum" }) {
			post.put(key, params.optString(key));
		}
		post.put("MarketType", type).put("Price", params.optDouble("Price")).put("CommunityID", params.optInt("CommunityID"))
				.put("CategoryID", params.optInt("CategoryID"));
		int id = lastPictureId(post);
		JSONArray posts = store.list("fleaPosts");
		for (int i = 0; i < posts.length(); i++) {
			id = Math.max(id, lastPictureId(posts.getJSONObject(i)));
		}
		JSONArray files = params.optJSONArray("PicFiles");
		for (int i = 0; files != null && i < files.length(); i++) {
			post.getJSONArray("Pictures").put(new JSONObject().put("PictureID", ++id)
					.put("PictureType", files.getJSONObject(i).optString("PictureType"))
					.put("PictureData", files.getJSONObject(i).optString("PictureData")));
		}
		return null;
	}

	private static int lastPictureId(JSONObject post) throws Exception {
		int id = 0;
		JSONArray pictures = post.getJSONArray("Pictures");
		for (int i = 0; i < pictures.length(); i++) {
			id = Math.max(id, pictures.getJSONObject(i).getInt("PictureID"));
		}
		return id;
	}

	/** The picture of that id among all posts, or null. */
	private static JSONObject pictureOf(Store store, String id) throws Exception {
		JSONArray posts = store.list("fleaPosts");
		for (int i = 0; i < posts.length(); i++) {
			JSONObject picture = find(posts.getJSONObject(i).getJSONArray("Pictures"), "PictureID", id);
			if (picture != null) {
				return picture;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray items, String key, Object value) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.get(key).toString().equals(String.valueOf(value))) {
				return item;
			}
		}
		return null;
	}
}
