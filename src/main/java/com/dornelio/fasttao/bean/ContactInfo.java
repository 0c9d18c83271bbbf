/*
 * Holds one contact, filled in one of two ways: from the address book through the name constructor
 * and setPhoneList, or from a member JSON object through parser. The check flag records selection
 * in a picker and is never read from JSON.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

import java.util.List;

/**
 * 联系人：既是通讯录里的联系人（姓名 + 号码列表），也是店铺成员（getStoreEmployee 的一项）。
 */
public class ContactInfo {

	/** 通讯录中的一个号码 */
	public static class PhoneInfo {
		public String number;
	}

	private String uid;
	private String name;
	private String cellphone;
	private String avatar;
	/** "0" 已邀请等待确认，"-1" 已拒绝 */
	private String status;
	/** 0 = 可预约，1 = 不可预约 */
	private int useable;
	/** 通讯录号码，null 表示没有号码 */
	private List<PhoneInfo> phoneList;
	/** 选择界面里是否选中 */
	private boolean check;

	public ContactInfo() {
	}

	/**
	 * Only the name is set; every other field stays null until it is set or parsed.
	 */
	public ContactInfo(String name) {
		this.name = name;
	}

	/** 用成员的 JSON 填充：uid、name、cellphone、avatar、status、useable */
	public void parser(JSONObject json) {
		// A null object leaves every field as it was.
		if (json == null) {
			return;
		}
		// optString gives an empty string for a missing key, so these fields are never null after
		// a parse. A missing useable reads as 0.
		uid = json.optString("uid");
		name = json.optString("name");
		cellphone = json.optString("cellphone");
		avatar = json.optString("avatar");
		status = json.optString("status");
		useable = json.optInt("useable");
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getStatus() {
		return status;
	}

	public int getUseable() {
		return useable;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<PhoneInfo> phoneList) {
		this.phoneList = phoneList;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
