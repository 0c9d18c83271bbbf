/*
 * status and list stay 0 and null until filled, so check getList() for null before iterating.
 */
package com.dornelio.fasttao.bean;

import java.util.List;

/**
 * 订单列表接口的整个返回（由 Gson 填充）：status 为 0 表示失败，list 可能没有。
 */
public class TabOrder {

	private int status;
	private List<OrderBean> list;

	public int getStatus() {
		return status;
	}

	public List<OrderBean> getList() {
		return list;
	}
}
