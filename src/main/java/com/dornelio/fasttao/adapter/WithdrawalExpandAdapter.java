/*
 * Shows withdrawal details grouped by month. It hands AccountExpandAdapter the withdrawal group
 * and child layouts and the id of a text view inside each.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;

import com.dornelio.android.fasttao.R;

import java.util.List;

/**
 * 提现明细（按月分组）。
 */
public class WithdrawalExpandAdapter extends AccountExpandAdapter {

	public WithdrawalExpandAdapter(Context context, List<List<String>> list) {
		super(context, list, R.layout.activity_withdrawal_group_item, R.id.withdrawal_group_time,
				R.layout.activity_withdrawal_child_item, R.id.withdrawal_buyer_tv);
	}
}
