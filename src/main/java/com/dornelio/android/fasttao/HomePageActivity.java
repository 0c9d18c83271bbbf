/*
 * Start screen with two buttons that open the login screen or the registration screen, chosen by
 * the clicked view's id. It does not finish itself, so pressing Back from either screen returns
 * here.
 */
package com.dornelio.android.fasttao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dornelio.fasttao.ui.passport.LoginActivity;
import com.dornelio.fasttao.ui.passport.RegisterActivity;

/**
 * 启动页：登录或注册
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		findViewById(R.id.login_textview).setOnClickListener(this);
		findViewById(R.id.register_textview).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_textview:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.register_textview:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
