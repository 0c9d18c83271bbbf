/*
 * Shows the bank-card chooser. It titles the shared top bar, hides the right-hand text, and
 * handles two clicks: back finishes the activity and the add-card entry opens AddCardActivity.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

public class ChooseBankCardActivity extends BaseActivity implements
		View.OnClickListener {
	// title布局
	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	// 添加银行卡
	private TextView mAddCard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_card);

		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("选择银行卡");

		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setVisibility(View.GONE);

		// Entry that leads to the add-card screen.
		mAddCard = (TextView) findViewById(R.id.choose_add_card);

		setListener();
	}

	/**
	 * 统一注册监听器
	 */
	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mAddCard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.choose_add_card:
			// AddCardActivity is started with no extras and no result request, so this screen
			// stays on the back stack and shows again when that activity finishes.
			Intent intent = new Intent(this, AddCardActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
