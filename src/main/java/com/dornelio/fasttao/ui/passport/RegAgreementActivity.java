/*
 * Shows the registration terms page in a ProgressWebView with JavaScript enabled. The back bar
 * closes the screen, the right bar is hidden, and downloads started from the page are handed to
 * another app through ACTION_VIEW.
 */
package com.dornelio.fasttao.ui.passport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.views.ProgressWebView;

public class RegAgreementActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout title_bar_back_layout;
	private ProgressWebView webview;
	/**
	 * The only page loaded; setClickListener opens it after the listeners are set.
	 */
	private String url = "http://www.shop.example/term_of_use.html";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regagreement_layout);
		initView();
		setClickListener();
	}
	
	private void initView() {
		TextView topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText("快淘注册使用协议");
		webview = (ProgressWebView) findViewById(R.id.webview);
		title_bar_back_layout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		LinearLayout title_bar_right_layout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		title_bar_right_layout.setVisibility(View.GONE);
	}
	
	private void setClickListener() {
		title_bar_back_layout.setOnClickListener(this);
		// 启用JavaScript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && url.startsWith("http://")) {
					// 相关浏览器打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		// 链接地址
		webview.loadUrl(url);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
