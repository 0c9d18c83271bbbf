/*
 * The title bar's back area closes the page, and tapping the indicator view sends a contact
 * request for the trimmed text. The SDK call runs on a separate thread, and its outcome is shown
 * as a toast on the UI thread after the progress indicator is dismissed.
 */
package com.dornelio.fasttao.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

/**
 * 添加好友: adds the typed chat account as a contact of the signed-in user.
 */
public class AddContactActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		((TextView) findViewById(R.id.topbar_title_TextView)).setText("添加好友");
		findViewById(R.id.title_bar_right_layout).setVisibility(View.GONE);
		findViewById(R.id.title_bar_back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		editText = (EditText) findViewById(R.id.edit_note);
		findViewById(R.id.indicator).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(editText.getText().toString().trim());
			}
		});
	}

	private void addContact(final String username) {
		// Empty input after trimming, e.g. only spaces, shows a prompt and sends nothing.
		if (TextUtils.isEmpty(username)) {
			showPromptToast("请输入用户名");
			return;
		}
		showProgress("正在发送请求...");
		new Thread(new Runnable() {
			public void run() {
				String error = null;
				try {
					EMContactManager.getInstance().addContact(username, "加个好友呗");
				} catch (Exception e) {
					error = e.getMessage();
				}
				final String result = error == null ? "添加成功" : "添加失败: " + error;
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgress();
						showPromptToast(result);
					}
				});
			}
		}).start();
	}
}
