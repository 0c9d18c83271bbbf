/*
 * Shows trade details grouped by month. It passes the trade group and child layouts, and the id of
 * a text view in each, to AccountExpandAdapter.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;

import com.dornelio.android.fasttao.R;

import java.util.List;

/**
 * 交易明细（按月分组）。
 */
public class TradeExpandAdapter extends AccountExpandAdapter {

	public TradeExpandAdapter(Context context, List<List<String>> list) {
		super(context, list, R.layout.activity_trade_group_item, R.id.trade_group_time,
				R.layout.activity_trade_child_item, R.id.trade_buyer_tv);
	}
}
