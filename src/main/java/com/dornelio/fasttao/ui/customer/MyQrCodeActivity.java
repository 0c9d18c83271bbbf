/*
 * Shows the user's own QR card, with avatar, owner name and QR image, all taken from intent extras
 * and loaded with AQuery. The title bar's right button opens MyQrcodeMenuActivity and forwards
 * owner, qrurl, qrimg and storename, so the menu can share or save without further input.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

import m.framework.utils.Utils;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackLayout = null;
	private TextView mTitleContent = null;
	private LinearLayout mRightLayout = null;
	private TextView righttext;
	private ImageView img_head;
	private TextView text_user;
	private ImageView img_qr;
	private AQuery aQuery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initView();
		// updateUI runs after initView because it writes into the views that initView finds.
		updateUI();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitleContent = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitleContent.setText("我的二维码");
		righttext = (TextView) findViewById(R.id.common_right_textview);
		righttext.setText("...");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		img_head = (ImageView) findViewById(R.id.img_head);
		text_user = (TextView) findViewById(R.id.text_user);
		img_qr = (ImageView) findViewById(R.id.img_qr);
		setListener();
	}
	
	private void updateUI() {
		String headicon = getIntent().getStringExtra("headicon");
		String owner = getIntent().getStringExtra("owner");
		String imgurl = getIntent().getStringExtra("qrimg");
		aQuery = new AQuery(this);
		ImageOptions options = new ImageOptions();
		// Default ImageOptions, so the avatar is loaded without rounding.
		aQuery.id(img_head).image(headicon, options);
		text_user.setText(owner);
		// The screen width is in pixels, so AQuery must not scale it again as dip.
		aQuery.id(img_qr).width(Utils.getScreenWidth(this) / 2, false).image(imgurl);
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.title_bar_right_layout:
			// The menu reads the QR bitmap from AQuery's cache by the qrimg URL, so this must be
			// the same URL that was loaded into img_qr.
			Intent menu = new Intent(this,MyQrcodeMenuActivity.class);
			menu.putExtra("owner", getIntent().getStringExtra("owner"));
			menu.putExtra("qrurl", getIntent().getStringExtra("qrurl"));
			menu.putExtra("qrimg", getIntent().getStringExtra("qrimg"));
			menu.putExtra("storename", getIntent().getStringExtra("storename"));
			startActivity(menu);
			break;
		default:
			break;
		}
	}
	
}
