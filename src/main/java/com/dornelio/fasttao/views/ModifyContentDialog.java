/*
 * Wraps a Dialog that shows a title, an editable text field and cancel and confirm buttons. The
 * buttons respond only after setOnBtClickListener has been called; each then invokes its matching
 * callback and dismisses the dialog.
 */
package com.dornelio.fasttao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

/**
 * 
 * @Description 修改
 */
public class ModifyContentDialog {
	private Dialog dialog;
	/**
	 * Public so callers can read the entered text, for example inside onRightBtClick, which runs
	 * before the dialog closes.
	 */
	public EditText mContent;
	private TextView mTop;
	private TextView mCancel;
	private TextView mSure;
	private OnBtClickListener mListener;

	public ModifyContentDialog(Context context, String top,String mid) {
		dialog = new Dialog(context, R.style.myprogress);
		View view = View.inflate(context, R.layout.dialog_modify_content,
				null);
		mTop = (TextView) view.findViewById(R.id.dialog_topcontent_tv);
		mTop.setText(top);

		mContent = (EditText) view.findViewById(R.id.dialog_modify_content_et);

		mCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);

		mSure = (TextView) view.findViewById(R.id.dialog_sure_tv);
		
		dialog.setContentView(view);
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setOnBtClickListener(final OnBtClickListener listener) {
		mListener = listener;
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback runs before dismiss, so the dialog is still showing while the
				// callback executes.
				mListener.onLeftBtClick();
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

	/**
	 * Does nothing when the dialog is not showing.
	 */
	public void dissmiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface OnBtClickListener {
		void onLeftBtClick();

		void onRightBtClick();
	}
}
