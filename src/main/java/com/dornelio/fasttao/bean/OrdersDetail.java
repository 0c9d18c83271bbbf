/*
 * Holds the full order detail response as filled by Gson. Every field is read-only except
 * order_amount, and the class is Serializable with a fixed serialVersionUID.
 */
package com.dornelio.fasttao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情：订单详情接口的整个返回，由 Gson 填充（字段名即 JSON 键）。
 * status 是返回状态（"1" 成功），add_time 是 Unix 秒，order_amount 形如 "12.00"。
 */
public class OrdersDetail implements Serializable {

	/**
	 * Java serialization of a non-empty detail also requires the list element types to be
	 * serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson leaves any field absent from the JSON at its default. Missing strings and both lists
	 * are therefore null, not empty.
	 */
	private String status;
	private String order_sn;
	private String order_status;
	private String order_status_name;
	private String order_amount;
	private String discount;
	private String payment_type;
	private String payment_time;
	private String pay_time;
	private String add_time;
	private String employee_id;
	private String buyer_id;
	private String buyer_name;
	private String buyer_avatar;
	private String buyer_phone;
	private String buyer_address;
	/** 1 = 买家是本店 VIP 客户 */
	private int buyer_vip;
	/**
	 * goods and store_employees are null when the response omits them, so check them before
	 * iterating.
	 */
	private List<GoodsBean> goods;
	private List<Store_employees> store_employees;

	public String getStatus() {
		return status;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_status_name() {
		return order_status_name;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	/**
	 * This is the only setter; every other field keeps what Gson parsed.
	 */
	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getDiscount() {
		return discount;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public String getPayment_time() {
		return payment_time;
	}

	public String getPay_time() {
		return pay_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getEmployee_id() {
		return employee_id;
	}

	public String getBuyer_id() {
		return buyer_id;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public String getBuyer_avatar() {
		return buyer_avatar;
	}

	public String getBuyer_phone() {
		return buyer_phone;
	}

	public String getBuyer_address() {
		return buyer_address;
	}

	public int getBuyer_vip() {
		return buyer_vip;
	}

	public List<GoodsBean> getGoods() {
		return goods;
	}

	public List<Store_employees> getStore_employees() {
		return store_employees;
	}
}
