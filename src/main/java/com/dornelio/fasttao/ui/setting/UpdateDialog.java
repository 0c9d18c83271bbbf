/*
 * An AlertDialog.Builder whose setCustomTitle(String) replaces the default title with a centred
 * 18sp TextView inside a full-width LinearLayout, and returns this builder so calls can be
 * chained.
 */
package com.dornelio.fasttao.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpdateDialog extends AlertDialog.Builder{

	/**
	 * Kept from the constructor because setCustomTitle needs a Context to build its views.
	 */
	private Context context;
	public UpdateDialog(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
	}
	public UpdateDialog setCustomTitle(String title){
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv =new TextView(context);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(18);
		tv.setText(title);
		ll.addView(tv,lp);
		// super is called explicitly so the View overload runs and this String overload does not
		// call itself.
		super.setCustomTitle(ll);
		return this;
	}

}
