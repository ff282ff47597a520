/*
 * Turns the "Buildings" array of a JSON reply into CityBean items that carry each entry's Id and
 * Name as building id and name. Every call clears and refills one static list.
 */
package com.mitevia.polypass.util;

import com.mitevia.polypass.bean.CityBean;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：StoreyUtil
 *
 * 功能说明：选择当前地区中所有楼栋
 *
 */
public class StoreyUtil {

	private static CityBean city;
	/**
	 * All calls share this list, so an earlier result is emptied and refilled by the next parse. A
	 * null json returns the previous contents.
	 */
	private static List<CityBean> list = new ArrayList<CityBean>();
	OutputStream out = null;
	DataOutputStream outStream = null;
	InputStream input = null;

	public static List<CityBean> getCity(String json) throws JSONException {
		if (null != json) {
			JSONObject jb = new JSONObject(json);
			// A missing "Buildings" key makes getJSONArray throw JSONException, while absent Id or
			// Name values become "".
			JSONArray ja = jb.getJSONArray("Buildings");
			if (list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				city = new CityBean();
				city.setStoreyid(jo.optString("Id")); // 接收
				city.setStoreyname(jo.optString("Name")); // 接收
				list.add(city);
			}
		}
		return list;
	}

}
