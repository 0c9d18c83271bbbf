/*
 * Parses the logged-in user's profile. uname, sex, cellphone and intro can also be changed through
 * setters. uid, login, avatar_middle and the two QR code fields change only by parsing again.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

/**
 * 当前登录用户的个人资料（User/getUserInfo 的 data）。
 */
public class KuaitaoUser {

	private String uid;
	private String uname;
	/** "1" 男，"2" 女 */
	private String sex;
	private String cellphone;
	private String intro;
	private String login;
	private String avatar_middle;
	private String qrcodeurl;
	private String qrcode_image;

	public void parser(JSONObject data) {
		// A null object leaves the previous values in place.
		if (data == null) {
			return;
		}
		// Each missing key becomes an empty string, so no field is null after a parse. sex is
		// stored as received, as a string, not converted to a number.
		uid = data.optString("uid");
		uname = data.optString("uname");
		sex = data.optString("sex");
		cellphone = data.optString("cellphone");
		intro = data.optString("intro");
		login = data.optString("login");
		avatar_middle = data.optString("avatar_middle");
		qrcodeurl = data.optString("qrcodeurl");
		qrcode_image = data.optString("qrcode_image");
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLogin() {
		return login;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public String getQrcodeurl() {
		return qrcodeurl;
	}

	public String getQrcode_image() {
		return qrcode_image;
	}
}
