/*
 * Part of the SOAP service stand-in (see PolyServer): banner pictures and the pictures' files.
 */
package com.mitevia.polypass.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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
		server.serve("/pics/", (path, query) -> new Object[] { picture(path), "image/png" });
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
