/*
 * Reads the "Citys" array of a JSON reply and puts one new PersonalBean per entry into a static
 * list. No field of an entry is copied into its bean.
 */
package com.mitevia.polypass.util;

import com.mitevia.polypass.bean.PersonalBean;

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
 * 类名称：PersonalUtil
 *
 * 功能说明：获得个人信息
 *
 */
public class PersonalUtil {
	 
	private static PersonalBean p;
	/**
	 * Cleared and refilled on each non-null call, so any list returned before changes too. A null
	 * json returns it as it was.
	 */
	private static List<PersonalBean> list = new ArrayList<PersonalBean>();
	OutputStream out = null;
	DataOutputStream outStream = null;
	InputStream input = null;
	
	/**
	  * 方法说明：每个"Citys"条目生成一个空的个人信息
	  *
	  * @param json
	  * @return
	  * @throws JSONException
	  *
	*/ 
	public static List<PersonalBean> getCity(String json) throws JSONException {
		if (null != json) {
			JSONObject jb = new JSONObject(json);
			JSONArray ja = jb.getJSONArray("Citys");
			if (list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				// This call throws JSONException when entry i is not a JSON object, so such a
				// reply fails instead of adding a bean.
				ja.getJSONObject(i);
				p = new PersonalBean();
			
				list.add(p);
			}
		}
		return list;
	}
	
}
