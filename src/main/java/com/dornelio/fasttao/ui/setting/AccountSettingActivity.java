/*
 * Account settings screen. It sets up the title bar and shows the current phone number from
 * SettingLoader. Its two rows open PhoneBindActivity or PwdSetActivity, and the back area finishes
 * the activity.
 */
package com.dornelio.fasttao.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.im.db.SettingLoader;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout_phone , layout_pwd;
	private TextView text_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		LinearLayout mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mBackLayout.setOnClickListener(this);
		TextView topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText("帐号设置");
		// The right part of the shared title bar has no use here, so it is removed from the
		// layout.
		LinearLayout ll = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		ll.setVisibility(View.GONE);
	}
	
	private void initView() {
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
		text_phone = (TextView) findViewById(R.id.text_phone);
		layout_pwd.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once in onCreate, so a number changed in the screen
		// opened from the phone row shows on return.
		text_phone.setText(SettingLoader.getCurrentPhone(this));
	}
	
	

	@Override
	public void onClick(View v) {
		// Only the back area and the two rows get this listener, so no other ids reach the switch.
		switch(v.getId()){
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.layout_phone:
			Intent intent = new Intent(this, PhoneBindActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_pwd:
			Intent intent2 = new Intent(this, PwdSetActivity.class);
			startActivity(intent2);
			break;
		}
	}
}
