/*
 * Shows the goods of one category one per row, passing TextRowAdapter the platform's one-line
 * layout and returning goods_name as each row's text.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;

import com.dornelio.fasttao.bean.GoodsBean;

import java.util.List;

/**
 * 某一分类下的商品列表，显示商品名。
 */
public class ClassifyAdapter extends TextRowAdapter<GoodsBean> {

	public ClassifyAdapter(Context context, List<GoodsBean> list) {
		super(context, list, android.R.layout.simple_list_item_1);
	}

	@Override
	protected String getText(GoodsBean item) {
		return item.goods_name;
	}
}
