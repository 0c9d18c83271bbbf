/*
 * Single-method contract for opening a picture mode chosen by an int type.
 */
package com.dornelio.fasttao.dao;

/**
 * 打开图片mode的接口
 */
public interface OpenPicModeDAO {
	public void openMode(int type);
}
