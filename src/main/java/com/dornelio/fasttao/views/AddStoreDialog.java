/*
 * Builds a new dialog from the add_store_dialog layout on every call and keeps no reference to it,
 * so each call shows a separate dialog.
 */
package com.dornelio.fasttao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

/**
 * 
 * @Description 提示信息
 */
public class AddStoreDialog {

	/**
	 * Shows a title and a message; the close icon dismisses it. Nothing is reported back.
	 */
	public static void show(Context context, String title, String msg) {
		final Dialog dialog = new Dialog(context, R.style.myprogress);
		View view = View.inflate(context, R.layout.add_store_dialog, null);
		((TextView) view.findViewById(R.id.dialog_title_tv)).setText(title);
		((TextView) view.findViewById(R.id.dialog_content_tv)).setText(msg);
		view.findViewById(R.id.dismiss_dialog_iv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The final local lets the close icon's listener reach the dialog built in this
				// call.
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
