/*
 * Shows a static about screen: the title comes from a string resource, the right-hand title text
 * is hidden, and a TextView scrolls its own content. The only click handled is on the back layout,
 * which closes the screen.
 */
package com.dornelio.fasttao.ui.setting;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

/**
 * 关于我们
 */
public class UsAboutActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mBackLayout;

	private TextView topbar_title_TextView;

	private TextView common_right_textview;

	private TextView about_us_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usabount_layout);
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mBackLayout.setOnClickListener(this);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.about_kuaitao);
		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		// GONE hides the right-side text and frees its space; unlike the other settings screens,
		// the right layout gets no click listener here.
		common_right_textview.setVisibility(View.GONE);

		about_us_tv = (TextView) findViewById(R.id.about_us_tv);
		// 设置TextView可以滑动
		about_us_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener, so none of the views set up here
		// reach the default branch.
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;

		default:
			break;
		}
	}

}
