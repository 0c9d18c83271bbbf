/*
 * Parses one province, city or area entry into its id and title. A missing key becomes an empty
 * string.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

/**
 * 省、市或区（getCityList 的一项）。
 */
public class Location {

	private String area_id;
	private String title;

	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		area_id = json.optString("area_id");
		title = json.optString("title");
	}

	public String getArea_id() {
		return area_id;
	}

	public String getTitle() {
		return title;
	}
}
