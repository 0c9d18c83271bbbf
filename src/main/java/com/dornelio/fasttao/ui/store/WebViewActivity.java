/*
 * Shows a web page in a WebView: the Intent's title extra goes into the top bar and its url extra
 * is loaded with JavaScript enabled. A custom-styled loading dialog is shown right away and closed
 * by the WebViewClient's onPageFinished. The client keeps ordinary links inside the WebView and
 * hands mailto:, geo: and tel: links to other apps. The back area in the title bar just finishes
 * the activity.
 */
package com.dornelio.fasttao.ui.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsBean;

public class WebViewActivity extends  Activity {

	private TextView topbar_title_TextView;
	private EditText add_classify_edittext;
	private String goods_id = "";
	
	private AQuery mAQuery = null;
	
	private TextView voucher_title_tv,voucher_price_tv,effective_date_tv,store_name_tv;
	private ImageView call_you_iv,chat_imageview,goods_logo_imageview;
	
	private String owner_tel = "";
	
	private WebView webView;
	private Dialog dialog;
	
	private GoodsBean goodsBean;
	private LinearLayout title_bar_left_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.activity_goodsdetails_web);
		
		initLayout();
	
	}
	
	private void initLayout() {
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(getIntent().getStringExtra("title"));
		
		add_classify_edittext = (EditText) findViewById(R.id.add_classify_edittext);
		voucher_title_tv = (TextView) findViewById(R.id.voucher_title_tv);
		effective_date_tv = (TextView) findViewById(R.id.effective_date_tv);
		voucher_price_tv = (TextView) findViewById(R.id.voucher_price_tv);
		store_name_tv = (TextView) findViewById(R.id.store_name_tv);
		
		goods_logo_imageview = (ImageView) findViewById(R.id.goods_logo_imageview);
		
		title_bar_left_layout = (LinearLayout)findViewById(R.id.title_bar_left_layout);
		title_bar_left_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
		initDialog(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 点击连接跳转
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is shown only once, in initDialog, so pages loaded after the first
				// finish without a spinner.
				if(dialog != null) {
					dialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
	}
	
	public void initDialog(Context context) {
		// Shown immediately, before the first page has finished loading; onPageFinished dismisses
		// it.
		dialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		dialog.setContentView(R.layout.dialog);
		dialog.show();
	}
}
