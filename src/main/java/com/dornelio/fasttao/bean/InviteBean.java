/*
 * Holds one store invitation in public string fields named after its JSON keys. uid, closed, uname
 * and roleid have no getters and are read as fields.
 */
package com.dornelio.fasttao.bean;

import java.io.Serializable;

/**
 * 邀请加入店铺的一条邀请（登录/设置密码的返回里的 invite 数组）。
 */
public class InviteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String store_id;
	public String store_name;
	public String uid;
	public String closed;
	public String owner_name;
	public String uname;
	public String roleid;
	public String invite_code;
	public String store_logo;

	public String getStore_id() {
		return store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public String getStore_logo() {
		return store_logo;
	}
}
