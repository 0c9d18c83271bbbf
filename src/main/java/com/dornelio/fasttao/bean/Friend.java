/*
 * Parses one nearby person from JSON. Missing strings become empty, and a missing is_member reads
 * as 0, not the member value 1.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

/**
 * 附近的人（User/neighbors 的一项）。is_member 为 1 表示已是本店客户。
 */
public class Friend {

	private String uid;
	private String uname;
	private String avatar;
	/**
	 * The distance is kept as the server's text, with no unit conversion.
	 */
	private String distance;
	private int is_member;

	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		uid = json.optString("uid");
		uname = json.optString("uname");
		avatar = json.optString("avatar");
		distance = json.optString("distance");
		is_member = json.optInt("is_member");
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDistance() {
		return distance;
	}

	public int getIs_member() {
		return is_member;
	}
}
