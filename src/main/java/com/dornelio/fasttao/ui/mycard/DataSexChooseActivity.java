/*
 * Lets the user pick a gender and returns it to the caller. The caller passes the title and the
 * current value as the "title" and "display" extras. Tapping either option updates value and moves
 * the check icon, and the save area in the top bar returns value as the result. Back finishes
 * without setting a result.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

/**
 * 性别选择
 */
public class DataSexChooseActivity extends BaseActivity implements View.OnClickListener{
	
	// title布局
		private LinearLayout mBackLayout;
		private TextView mTitle;
		// 保存的按钮
		private LinearLayout mRightLayout;
		private TextView mCommon_right;
		
		private TextView btn_man;
		private TextView btn_woman;
		/**
		 * "1" for man, "2" for woman. It starts as the "display" extra and follows the taps.
		 */
		private String value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		// initTitle must run first, because registerListener uses the layouts it finds.
		initTitle();
		initView();
		// Sets the same two listeners initTitle already set; setOnClickListener replaces the
		// earlier one, so calling it again adds no second handler.
		registerListener();
	}

	private void registerListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	private void initView() {
		// Null when the caller passes no "display" extra. In that case updateUI marks neither
		// option, and saving without a tap returns null.
		String display = getIntent().getStringExtra("display");
		value = display;
		btn_man = (TextView) findViewById(R.id.btn_man);
		btn_woman = (TextView) findViewById(R.id.btn_woman);
		btn_man.setOnClickListener(this);
		btn_woman.setOnClickListener(this);
		updateUI(display);
	}

	private void initTitle() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mBackLayout.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText(getIntent().getStringExtra("title"));
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mRightLayout.setOnClickListener(this);
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		// The right-hand text labels the save action, but the click is taken on the enclosing
		// title_bar_right_layout.
		mCommon_right.setText("保存");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_man:
			value = "1";
			updateUI(value);
			break;
		case R.id.btn_woman:
			value = "2";
			updateUI(value);
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.title_bar_right_layout:
			// Returns value as the "data" extra with RESULT_OK; without a tap it is the display
			// value passed in.
			Intent intent = new Intent();
			intent.putExtra("data", value);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Clears the drawables on both options first, then sets the check icon on the matching one.
	 * Any value other than "1" or "2" leaves both unmarked; for example, "2" shows my_icon_oks
	 * only on btn_woman. The parameter shadows the field of the same name.
	 */
	private void updateUI(String value){
		btn_man.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btn_woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if("1".equals(value)){
			btn_man.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_icon_oks, 0);
		}else if("2".equals(value)){
			btn_woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_icon_oks, 0);
		}
	}
}
