/*
 * Read-only employee record: the four string fields have no setters, so they are filled
 * reflectively and only read back through the getters.
 */
package com.dornelio.fasttao.bean;

import java.io.Serializable;

/**
 * 可为订单服务的店员（OrdersDetail.store_employees 的元素，由 Gson 填充）。
 */
public class Store_employees implements Serializable {

	private static final long serialVersionUID = 1L;

	private String employee_id;
	private String uid;
	private String uname;
	private String avatar;

	public String getEmployee_id() {
		return employee_id;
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
}
