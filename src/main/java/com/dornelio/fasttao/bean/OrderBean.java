/*
 * Gson fills the public fields by JSON key name, and the getters only read them. order_title,
 * order_amount and order_status_name have no getters and are read as fields.
 */
package com.dornelio.fasttao.bean;

/**
 * 订单列表的一项（TabOrder.list 的元素，由 Gson 填充）。add_time 是 Unix 秒。
 */
public class OrderBean {

	public String order_id;
	public String order_sn;
	public String order_title;
	public String order_amount;
	/** "20".."23" */
	public String order_status;
	public String order_status_name;
	/**
	 * Kept as text; multiply by 1000 to build a Java Date in milliseconds.
	 */
	public String add_time;
	public String buyer_name;
	public String buyer_avatar;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public String getBuyer_avatar() {
		return buyer_avatar;
	}
}
