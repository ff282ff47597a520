/*
 * Turns the "List" array of a JSON reply into HomeBean items, reading the same text fields as
 * HomeUtil plus a content id, an activity flag and activity begin and end times. It builds a fresh
 * list on every call.
 */
package com.mitevia.polypass.util;

import com.mitevia.polypass.bean.HomeBean;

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
 * 类名称：HomeUtils
 *
 * 功能说明：获得首页当前区域中的首页
 *
 */
public class HomeUtils {
	private static HomeBean home;
	OutputStream out = null;
	DataOutputStream outStream = null;
	InputStream input = null;

	public static List<HomeBean> getNewsList(String json) throws JSONException {
		// A new list per call means results from earlier calls stay unchanged. A null json yields
		// an empty list.
		List<HomeBean> list = new ArrayList<HomeBean>();
		if (null != json) {
			JSONObject jb = new JSONObject(json);
			JSONArray ja = jb.getJSONArray("List");
			if (list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				home = new HomeBean();
				home.setHtitle(jo.optString("Title")); // 接收
				home.setHdate(jo.optString("Date")); // 接收
				home.setHinfo(jo.optString("Content")); // 接收
				home.setHimg(jo.optString("PicUrl")); // 接收
				home.setBriefbontent(jo.optString("BriefContent")); // 接收
				// optInt gives 0 for a missing ContentID, and optBoolean gives false for a missing
				// IsActivity. The two activity times are kept as raw strings.
				home.setContentID(jo.optInt("ContentID"));
				home.sethIsActivity(jo.optBoolean("IsActivity"));
				home.sethSignupStartTime(jo.optString("ActivityBeginTime"));
				home.sethSignupEndTime(jo.optString("ActivityEndTime"));
				list.add(home);
			}
		}
		return list;
	}

}
