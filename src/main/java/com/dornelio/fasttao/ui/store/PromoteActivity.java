/*
 * Shows a titled screen with one text field for a promotion amount. The back area closes the
 * screen, and the right title area reads the field.
 */
package com.dornelio.fasttao.ui.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

public class PromoteActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mBacklayout,mRightLayout;
	private TextView topbar_title_TextView,common_right_textview;
	private EditText add_classify_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote);
		initView();
		setOnClikListener();
	}

	/**
	 * Sets the title and the confirm label from string resources. add_classify_edittext is the
	 * field that is read on confirm.
	 */
	private void initView() {
		mBacklayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);

		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.set_promote_money);

		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setText(R.string.confirm);
		
		add_classify_edittext = (EditText) findViewById(R.id.add_classify_edittext);

	}

	/**
	 * Only the two title-bar layouts get this activity as their listener, so only their ids reach
	 * onClick.
	 */
	private void setOnClikListener() {
		mBacklayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_bar_back_layout:
			finish();
			break;
			// Empty input returns early. No other id has a case, so a click from any other view
			// does nothing here.
			case R.id.title_bar_right_layout:
			String addCotent = add_classify_edittext.getText().toString();
			if(TextUtils.isEmpty(addCotent)){
				return;
			}
			
			break;
		}
	}

}
