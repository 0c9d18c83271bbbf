/*
 * One goods option: id and name are read-only, while price and stock also have setters so they can
 * be overwritten after parsing; all four stay strings, so callers parse numbers themselves.
 */
package com.dornelio.fasttao.bean;

import java.io.Serializable;

/**
 * 商品的一个规格（GoodsBean.spec 的元素，由 Gson 填充）。
 */
public class spec implements Serializable {

	private static final long serialVersionUID = 1L;

	private String spec_id;
	private String spec_name;
	private String price;
	private String stock;

	public String getSpec_id() {
		return spec_id;
	}

	public String getSpec_name() {
		return spec_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
