/*
 * Builds the dialog and finds its views in the constructor. The caller then calls
 * setOnBtClickListener and show. Each button calls the listener and then dismisses. mListener is
 * read at click time, so setting a new listener replaces it for both buttons.
 */
package com.dornelio.fasttao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

/**
 * 
 * @Description 拨打电话
 */
public class DialDialog {
	/**
	 * Shows the buyer's name and phone with cancel (left) and call (right) buttons. Same shape as
	 * ModifyContentDialog, with a second TextView in place of the EditText.
	 */
	private Dialog dialog;
	private TextView mTop;
	private TextView mMid;
	private TextView mCancel;
	private TextView mSure;
	private OnBtClickListener mListener;

	public DialDialog(Context context, String top, String mid) {
		dialog = new Dialog(context, R.style.myprogress);
		View view = View.inflate(context, R.layout.round_corner_dial, null);
		mTop = (TextView) view.findViewById(R.id.dialog_topcontent_tv);
		mTop.setText(top);

		mMid = (TextView) view.findViewById(R.id.dialog_midcontent_tv);
		mMid.setText(mid);

		mCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);

		mSure = (TextView) view.findViewById(R.id.dialog_sure_tv);

		dialog.setContentView(view);
	}

	public void show() {
		// The constructor always assigns dialog, so this check only guards against a null that
		// never happens in the shown code.
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Until this is called neither button reacts or dismisses. The listener must be non-null,
	 * because each click calls it first.
	 */
	public void setOnBtClickListener(final OnBtClickListener listener) {
		mListener = listener;
		// Both buttons read mListener when clicked rather than capturing the parameter.
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.onLeftBtClick();
				// Dismissed after the listener returns, so the listener runs while the dialog is
				// still showing.
				dialog.dismiss();
			}
		});
		mSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.onRightBtClick();
				dialog.dismiss();
			}
		});
	}

	public void dissmiss() {
		// The isShowing check makes repeat calls do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface OnBtClickListener {
		void onLeftBtClick();

		void onRightBtClick();
	}
}
