/*
 * Mutable record used both for contacts and for the stored login; callers start from the no-arg
 * constructor and set only what they need, so any field may still be null or 0. It is Serializable
 * with a fixed serialVersionUID, so serialized copies stay readable while the field set is
 * unchanged.
 */
package com.dornelio.fasttao.bean;

import java.io.Serializable;

/**
 * 聊天联系人，也用作本地保存的登录用户。username 是聊天账号/显示名，header 是头像地址，
 * sortLetters 是分组首字母；type 为 1 的是联系人列表里的分组标题行，0 是联系人。
 * ID 是联系人的数字 uid，UID 是（当前登录或联系人的）用户 id。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String nick;
	private String header;
	private String sortLetters;
	/**
	 * type defaults to 0 under the no-arg constructor, so such users count as contacts, not title
	 * rows.
	 */
	private int type;
	/**
	 * ID and UID are separate fields that differ only in case: ID is an int with only a setter,
	 * UID a String with getter and setter.
	 */
	private int ID;
	private String UID;
	private String cellphone;
	private String storeid;
	private int unreadMsgCount;
	private String token;
	private String PWD;
	private String HEADIMG;
	private String ADDRESS;
	private int SEX;

	public User() {
	}

	/** 分组标题行等：用户名、类型和分组首字母 */
	public User(String username, int type, String sortLetters) {
		// Every other field keeps its default (null or 0) after this constructor, so a title row
		// has no nick, header or ids.
		this.username = username;
		this.type = type;
		this.sortLetters = sortLetters;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getType() {
		return type;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String UID) {
		this.UID = UID;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getStoreid() {
		return storeid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPWD() {
		return PWD;
	}

	public void setPWD(String PWD) {
		this.PWD = PWD;
	}

	public String getHEADIMG() {
		return HEADIMG;
	}

	public void setHEADIMG(String HEADIMG) {
		this.HEADIMG = HEADIMG;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String ADDRESS) {
		this.ADDRESS = ADDRESS;
	}

	public int getSEX() {
		return SEX;
	}

	public void setSEX(int SEX) {
		this.SEX = SEX;
	}
}
