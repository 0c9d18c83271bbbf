/*
 * Value object for one bottom tab: every field is set once in the constructor and there is no
 * setter, so no field can be reassigned after creation.
 */
package com.dornelio.fasttao.bean;

import android.content.Intent;

/**
 * 底部导航栏的一个标签：标题（同时用作标签id）、图标、背景和要打开的页面。
 */
public class TabItem {

	private String title;
	private int icon;
	private int background;
	private Intent intent;

	public TabItem(String title, int icon, int background, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.background = background;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}
}
