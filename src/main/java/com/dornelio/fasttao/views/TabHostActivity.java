/*
 * Builds a TabActivity's tabs from abstract hooks. For each position from 0 up to getTabItemCount,
 * onCreate inflates an indicator and styles its label. It then asks the subclass for the label
 * text, the tag and the content intent, in that order, and finally selects the first tab.
 */
package com.dornelio.fasttao.views;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

/**
 * Bottom tab host. Subclasses describe the tabs through the hooks below; prepare() runs first, so
 * the getters may rely on what it sets up. Each tab's indicator is an api_tab_item view whose
 * TextView the subclass fills; tab 0 is shown first.
 */
@SuppressWarnings("deprecation")
public abstract class TabHostActivity extends TabActivity {

	/** Label colours as in MainActivity: red for the current tab, black otherwise. */
	private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(new int[][] {
			new int[] { android.R.attr.state_selected }, new int[0] },
			new int[] { Color.parseColor("#FF3030"), Color.parseColor("#000000") });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getTabHost finds its TabHost in this layout, so the content view must be set first.
		setContentView(R.layout.api_tab_host);

		prepare();

		TabHost tabHost = getTabHost();
		// The count is asked for again on every pass, so it must not change while tabs are being
		// added.
		for (int i = 0; i < getTabItemCount(); i++) {
			View item = View.inflate(this, R.layout.api_tab_item, null);
			TextView textView = (TextView) item.findViewById(R.id.tab_item_tv);
			// A state list is matched in order and the empty state set matches anything, so the
			// selected colour has to come first.
			textView.setTextColor(TAB_TEXT_COLORS);
			setTabItemTextView(textView, i);
			tabHost.addTab(tabHost.newTabSpec(getTabItemId(i)).setIndicator(item).setContent(getTabItemIntent(i)));
		}
		tabHost.setCurrentTab(0);
	}

	/** Called before any other hook; sets up what the getters return. */
	protected abstract void prepare();

	protected abstract void setTabItemTextView(TextView textView, int position);

	/** Tag of the tab at position; tags must be distinct. */
	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();
}
