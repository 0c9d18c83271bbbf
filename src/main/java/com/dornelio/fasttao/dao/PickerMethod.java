/*
 * Callback through which a caller requests that data be loaded for the given page.
 */
package com.dornelio.fasttao.dao;

/**
 * 选取异步加载数据方法的接口
 *
 */
public interface PickerMethod {
	public void loadData(int pager);
}
