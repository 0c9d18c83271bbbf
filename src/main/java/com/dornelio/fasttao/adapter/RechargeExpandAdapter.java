/*
 * Recharge statement grouped by month, passing the recharge group and child layouts and their text
 * view ids to AccountExpandAdapter.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;

import com.dornelio.android.fasttao.R;

import java.util.List;

/**
 * 充值明细（按月分组）。
 */
public class RechargeExpandAdapter extends AccountExpandAdapter {

	public RechargeExpandAdapter(Context context, List<List<String>> list) {
		super(context, list, R.layout.activity_recharge_group_item, R.id.recharge_group_time,
				R.layout.activity_recharge_child_item, R.id.recharge_buyer_tv);
	}
}
