/*
 * Action sheet for a store QR code, opened with the QR bitmap and the store's owner, link, image
 * URL and name as extras. Share builds a ShareSDK OnekeyShare request from those extras and shows
 * it. Save writes the bitmap to the gallery as "storeqr.jpg" and reports the outcome in a toast,
 * and cancel simply closes. Every action finishes this screen.
 */
package com.dornelio.fasttao.ui.mycard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.Utils;

public class StoreQrcodeMenuActivity extends BaseActivity implements View.OnClickListener {

    private Button mShare = null;
    private Button mSave = null;
    private Button mCancel = null;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_menu);
        // The bitmap is read once here and is used only by the save action.
        bitmap = getIntent().getParcelableExtra("bitmap");
        initView();
    }

    private void initView() {
        mShare = (Button) findViewById(R.id.btn_share_qrcode);
        mSave = (Button) findViewById(R.id.btn_save_qrcode);
        mCancel = (Button) findViewById(R.id.btn_cancel);

        setListener();
    }

    private void setListener() {
        mShare.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_share_qrcode:
                showShare(false);
                // This menu closes as soon as the share request has been shown.
                finish();
                break;

            case R.id.btn_save_qrcode:

                // The string returned by saveBitmapToGallery counts as success when it is
                // non-empty and as failure when it is null or empty.
                if (!StringUtils.isNullOrEmpty(Utils.saveBitmapToGallery(this, bitmap, "storeqr.jpg"))) {
                    ToastUtils.showShort(StoreQrcodeMenuActivity.this, "保存成功");
                } else {
                    ToastUtils.showShort(StoreQrcodeMenuActivity.this, "保存失败");
                }

                finish();
                break;

            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * 分享
     *
     * @param silent 是否跳过编辑界面
     */
    private void showShare(boolean silent) {
        String owner = getIntent().getStringExtra("owner");
        String qrurl = getIntent().getStringExtra("qrurl");
        String imgurl = getIntent().getStringExtra("qrimg");
        String storename = getIntent().getStringExtra("storename");
        OnekeyShare oks = new OnekeyShare();
        //定制分享通知
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        //分享标题
        oks.setTitle(owner);
        //用于QQ空间和微信朋友圈，点击后打开链接
        oks.setTitleUrl(qrurl);

        // 分享文本
        oks.setText(String.format(getResources().getString(R.string.share_store_text), storename, qrurl));

        //用于QQ、微信好友
        oks.setUrl(qrurl);

        //用于Email、信息、Facebook、Twitter、人人、Line、印象笔记、Linked-In
        oks.setImageUrl(imgurl);

        //消息评论
        oks.setComment(getString(cn.sharesdk.onekeyshare.R.string.share));
        //Site是在QZone设置网站名称，SiteUrl是在QZone设置网站地址
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.shop.example");

        //是否直接分享，设置为true时，不会弹出编辑框，点击分享后直接启动服务在后台进行分享
        oks.setSilent(silent);

        oks.setDialogMode();

        oks.disableSSOWhenAuthorize();

        oks.setDialogMode();
        oks.show(this);
    }
}
