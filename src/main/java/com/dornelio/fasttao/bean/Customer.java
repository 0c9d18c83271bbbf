/*
 * Holds one store customer. parser fills it from JSON and also derives the sortLetters group key.
 * It can be passed as a Parcelable whose write order and read order mirror each other field for
 * field.
 */
package com.dornelio.fasttao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornelio.fasttao.utils.CharacterParser;

import org.json.JSONObject;

/**
 * 店铺客户列表的一项（getStoreCustomer）。sortLetters 是姓名拼音的首字母（A-Z，否则"#"），
 * 客户列表按它分组。
 */
public class Customer implements Parcelable {

	private String uid;
	private String uname;
	private String avatar;
	private String sortLetters;

	public Customer() {
	}

	/** 用客户 JSON 填充 uid、uname、avatar，并由 uname 算出 sortLetters */
	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		// isNull is true both for a missing key and for JSON null, so either case leaves uid or
		// uname null instead of holding the text optString would return.
		uid = json.isNull("uid") ? null : json.optString("uid");
		uname = json.isNull("uname") ? null : json.optString("uname");
		avatar = json.optString("avatar");
		String selling = CharacterParser.getInstance().getSelling(uname);
		// Only the upper-cased first character of the spelling counts. For example, "zhangsan"
		// gives "Z", an empty spelling gives "" and a leading digit gives "3". The next line turns
		// anything outside A-Z into "#".
		String letter = selling.length() > 0 ? selling.substring(0, 1).toUpperCase() : "";
		sortLetters = letter.matches("[A-Z]") ? letter : "#";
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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(avatar);
		dest.writeString(sortLetters);
	}

	public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {

		@Override
		public Customer createFromParcel(Parcel source) {
			Customer customer = new Customer();
			customer.uid = source.readString();
			customer.uname = source.readString();
			customer.avatar = source.readString();
			customer.sortLetters = source.readString();
			return customer;
		}

		@Override
		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};
}
