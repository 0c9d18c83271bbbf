/*
 * Holds one goods category, filled either by Gson or by parse, with setters for editing. The check
 * field is interface state kept apart from the server fields.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

/**
 * 商品分类。由 Gson（字段名即 JSON 键）或 parse 填充；check 只用于界面（1 = 选中）。
 */
public class GoodsCategoryBean {

	public String gcategory_id;
	private String title;
	private String store_id;
	private String status;
	/** "0" 表示不可编辑 */
	private String editable;
	/**
	 * parse never touches check, so reparsing an existing bean keeps its selection. A new bean
	 * starts at 0, unselected.
	 */
	private int check;

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		// Missing keys become empty strings, so editable is "0" only when the server sends "0".
		gcategory_id = json.optString("gcategory_id");
		title = json.optString("title");
		store_id = json.optString("store_id");
		status = json.optString("status");
		editable = json.optString("editable");
	}

	public String getGcategory_id() {
		return gcategory_id;
	}

	public void setGcategory_id(String gcategory_id) {
		this.gcategory_id = gcategory_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}
}
