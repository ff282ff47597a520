/*
 * Holds a list of CityBean through a plain getter and setter, stored by reference.
 */
package com.mitevia.polypass.util;

import com.mitevia.polypass.bean.CityBean;

import java.util.List;

public class InfoCityUtil {
	 private List<CityBean> citybean;

		public List<CityBean> getCitybean() {
			return citybean;
		}

		public void setCitybean(List<CityBean> citybean) {
			this.citybean = citybean;
		}
}
