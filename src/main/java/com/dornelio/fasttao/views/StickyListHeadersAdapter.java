/*
 * A ListAdapter that also gives, for each position, a header view and a header id.
 */
package com.dornelio.fasttao.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract interface StickyListHeadersAdapter extends ListAdapter {
	public abstract View getHeaderView(int position, View convertView,
			ViewGroup parent);

	public abstract long getHeaderId(int position);
}
