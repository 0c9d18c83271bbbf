/*
 * Single-choice list of place entries, passing TextRowAdapter the platform's single-choice row
 * layout and showing each entry's com_name.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;

import com.dornelio.fasttao.bean.KuaiLocation;

import java.util.ArrayList;

/**
 * 地标单选列表，显示 com_name。
 */
public class KuaiLocationAdapter extends TextRowAdapter<KuaiLocation> {

	public KuaiLocationAdapter(Context context, ArrayList<KuaiLocation> list) {
		super(context, list, android.R.layout.simple_list_item_single_choice);
	}

	@Override
	protected String getText(KuaiLocation item) {
		return item.getCom_name();
	}
}
