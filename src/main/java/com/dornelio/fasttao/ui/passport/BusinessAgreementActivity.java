/*
 * Shows a fixed web page inside a ProgressWebView with JavaScript enabled, under a set title with
 * the right title-bar area hidden. initView must run before setClickListener, which uses the views
 * it assigns. setClickListener also starts the page load, and the back layout closes the activity.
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

public class BusinessAgreementActivity extends Activity implements View.OnClickListener{

	private LinearLayout title_bar_back_layout;
	private String url = "http://www.market.example/term_of_sale.html";
	private ProgressWebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regagreement_layout);
		initView();
		setClickListener();
	}

	private void initView(){
		((TextView) findViewById(R.id.topbar_title_TextView)).setText("禁售商品管理");
		webview = (ProgressWebView) findViewById(R.id.webview);
		title_bar_back_layout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		// 更多
		findViewById(R.id.title_bar_right_layout).setVisibility(View.GONE);
	}
	
	private void setClickListener(){
		title_bar_back_layout.setOnClickListener(this);
		//设置WebView也能支持JavaScript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setDownloadListener(new DownloadListener() {  
            
            public void onDownloadStart(String url, String userAgent,  
                    String contentDisposition, String mimetype,  
                    long contentLength) {  
                if (url != null && url.startsWith("http://")) {  
                    startActivity(new Intent(Intent.ACTION_VIEW,  
                                Uri.parse(url)));  
                }  
            }  
        }); 
		// This runs last so the settings and download listener are in place before the page loads.
		webview.loadUrl(url);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener, so the default case never runs in
		// practice.
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

}
