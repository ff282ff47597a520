/*
 * Converts between a string map and "k=v&k=v" text. Keys and values are joined and split as they
 * stand, with no encoding either way.
 */
package com.mitevia.polypass.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：MessageUtil
 *
 * 功能说明：参数表与"k=v&k=v"形式的文字互相转换
 *
 */
public class MessageUtil {

	/** 把参数表拼成"k=v&k=v" */
	public static String assemblyParams(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The separator goes before each pair except the first, so an empty map gives "". The
			// map {a=1, b=2} gives "a=1&b=2", in the map's iteration order.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/** 把"k=v&k=v"拆回参数表，值中可以含有"=" */
	public static Map<String, String> resolveParams(String params) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : params.split("&")) {
			// Splitting at the first "=" keeps any later ones in the value, so "t=a=b" gives key t
			// and value "a=b". Pieces with no "=" or with an empty key are dropped, and a repeated
			// key keeps its last value.
			int index = pair.indexOf("=");
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}
}
