/*
 * Parses a user profile object into fields that have getters only. The exception is roleid, whose
 * setter lets the role change without reparsing.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

/**
 * 成员/客户详情页顶部的个人资料（getCustomerTimeline、员工详情接口返回的用户对象）。
 */
public class Employee {

	private String uid;
	private String uname;
	private String avatar;
	private String cellphone;
	/** 1 = 男 */
	private int sex;
	/** "0" 店员，"2" 店长 */
	private String roleid;
	private String rolename;
	private double latitude;
	private double longitude;

	/** 用用户 JSON 填充；没有 uid/uname 时它们为 null */
	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		// isNull covers both a missing key and JSON null, so these two stay null rather than
		// holding text. The other strings fall back to an empty string.
		uid = json.isNull("uid") ? null : json.optString("uid");
		uname = json.isNull("uname") ? null : json.optString("uname");
		avatar = json.optString("avatar");
		cellphone = json.optString("cellphone");
		// A missing sex reads as 0, which is not the male code 1. Missing coordinates read as 0.
		sex = json.optInt("sex");
		roleid = json.optString("roleid");
		rolename = json.optString("rolename");
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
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

	public String getCellphone() {
		return cellphone;
	}

	public int getSex() {
		return sex;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
