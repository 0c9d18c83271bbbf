/*
 * Shows a store's QR code page built from values the caller passes as intent extras. AQuery loads
 * the head icon and the QR image by URL, and the store name is shown as text. The "..." button in
 * the title bar opens StoreQrcodeMenuActivity. It forwards the owner, link, image URL and name,
 * plus whatever QR bitmap AQuery has cached for that URL, so the menu can share or save it.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.graphics.Bitmap;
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

/**
 * 店铺二维码
 */
public class StoreQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_user;
    private ImageView img_head, img_qr;
    private LinearLayout mBackLayout = null;
    private TextView mTitleContent = null, righttext;
    private LinearLayout mRightLayout = null;
    private Bitmap bitmap;
    private AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initView();
        updateUI();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mTitleContent = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitleContent.setText("店铺二维码");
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
        getIntent().getStringExtra("owner");
        String imgurl = getIntent().getStringExtra("qrimg");
        String storename = getIntent().getStringExtra("storename");
        aQuery = new AQuery(this);
        ImageOptions options = new ImageOptions();
        aQuery.id(img_head).image(headicon, options);
        text_user.setText(storename);
        // The QR image view is sized to half the screen width before loading, for example 540
        // pixels on a screen 1080 pixels wide.
        aQuery.id(img_qr).width(Utils.getScreenWidth(this)/2).image(imgurl);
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
                Intent menu = new Intent(this, StoreQrcodeMenuActivity.class);
                // getCachedImage returns only an image already cached from the load in updateUI.
                // If that load has not finished, the menu may receive no bitmap.
                menu.putExtra("bitmap", aQuery.getCachedImage(getIntent().getStringExtra("qrimg")));
                menu.putExtra("owner", getIntent().getStringExtra("owner"));
                menu.putExtra("qrurl", getIntent().getStringExtra("qrurl"));
                menu.putExtra("qrimg", getIntent().getStringExtra("qrimg"));
                menu.putExtra("storename", getIntent().getStringExtra("storename"));
                startActivity(menu);
                break;
        }
    }
}
