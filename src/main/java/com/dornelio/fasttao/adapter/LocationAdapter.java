/*
 * Single-choice list of province, city or district entries, using the platform's single-choice row
 * layout and showing each entry's title.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;

import com.dornelio.fasttao.bean.Location;

import java.util.ArrayList;

/**
 * 省/市/区单选列表，显示 title。
 */
public class LocationAdapter extends TextRowAdapter<Location> {

	public LocationAdapter(Context context, ArrayList<Location> list) {
		super(context, list, android.R.layout.simple_list_item_single_choice);
	}

	@Override
	protected String getText(Location item) {
		return item.getTitle();
	}
}
