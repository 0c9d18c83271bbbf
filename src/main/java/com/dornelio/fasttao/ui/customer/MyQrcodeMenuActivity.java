/*
 * Offers share, save and cancel for the QR image, and every choice closes the menu. The bitmap is
 * taken from AQuery's cache at creation, keyed by the qrimg extra, so it relies on the image
 * having been loaded earlier. Sharing builds a OnekeyShare dialog from the owner, qrurl, qrimg and
 * storename extras.
 */
package com.dornelio.fasttao.ui.customer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.Utils;

public class MyQrcodeMenuActivity extends BaseActivity implements View.OnClickListener{
	private Button mShare = null;
	private Button mSave = null;
	private Button mCancel = null;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_menu);
		// Read once here, so a later change to the cache does not affect what Save writes.
		bitmap = new AQuery(this).getCachedImage(getIntent().getStringExtra("qrimg"));
		initView();
	}
	
	private void initView(){
		mShare = (Button) findViewById(R.id.btn_share_qrcode);
		mSave = (Button) findViewById(R.id.btn_save_qrcode);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		setListener();
	}
	
	private void setListener(){
		mShare.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_qrcode:
			showShare(false);
			finish();
			break;
		case R.id.btn_save_qrcode:
			// A null or empty return from saveBitmapToGallery counts as failure; anything else
			// counts as success.
			if(StringUtils.isNullOrEmpty(Utils.saveBitmapToGallery(this, bitmap, "myqrcode.jpg"))){
				ToastUtils.showShort(this, "保存失败");
			}else{
				ToastUtils.showShort(this, "保存成功");
			}
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showShare(boolean silent) {
		AQuery query = new AQuery(this);
		String owner = getIntent().getStringExtra("owner");
		String qrurl = getIntent().getStringExtra("qrurl");
		String imgurl = getIntent().getStringExtra("qrimg");
		String storename = getIntent().getStringExtra("storename");
		OnekeyShare oks = new OnekeyShare();
		// 通知栏图标
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 标题
		oks.setTitle(owner + "的名片二维码");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(qrurl);
		// share_my_text is formatted with store name, owner and QR link in that order, so its
		// placeholders must follow that order.
		oks.setText(String.format(getResources().getString(R.string.share_my_text), storename, owner, qrurl));
		oks.setUrl(qrurl);
		// 图片的本地路径
		if (query.getCachedFile(imgurl) != null) {
			oks.setFilePath((query.getCachedFile(imgurl)).getAbsolutePath());
			oks.setImagePath((query.getCachedFile(imgurl)).getAbsolutePath());
		}
		oks.setImageUrl(imgurl);
		
		oks.setComment(getString(cn.sharesdk.onekeyshare.R.string.share)); // 我对这条分享的评论
		oks.setSite(getString(R.string.app_name)); // 站点名称
		oks.setSiteUrl("http://www.store.example");// 站点地址
		// The share button passes false, so the share dialog is shown instead of sharing silently.
		oks.setSilent(silent);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setDialogMode();
		oks.show(this);
	}
}
