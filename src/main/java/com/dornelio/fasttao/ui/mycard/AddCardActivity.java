/*
 * Shows the add-bank-card screen. It titles the shared top bar, hides its right-hand text, and
 * sends clicks on the back area and on the explanation icon through one onClick.
 */
package com.dornelio.fasttao.ui.mycard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.views.AddStoreDialog;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {
	// title布局
	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	/**
	 * Icon that opens the dialog explaining who may hold the card.
	 */
	private ImageView mShowExplain = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);

		initView();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("添加银行卡");

		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		// This screen puts no text or action on the right side of the top bar.
		mCommon_right.setVisibility(View.GONE);
		
		mShowExplain = (ImageView)findViewById(R.id.add_acrd_explain_iv);

		setListener();
	}
	
	/**
	 * 统一注册监听器
	 */
	private void setListener() {
		// Both views report to this activity's onClick, which tells them apart by view id.
		mBackLayout.setOnClickListener(this);
		mShowExplain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.add_acrd_explain_iv:
			// AddStoreDialog.show is called statically with the activity as context, a title and a
			// message. The message says that only the cardholder's own card can be bound.
			AddStoreDialog.show(AddCardActivity.this, "持卡人说明", "为了您的账号安全，只能绑定持卡人本人的银行卡。");
			break;
		default:
			break;
		}
	}
}
