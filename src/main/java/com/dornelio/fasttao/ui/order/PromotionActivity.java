/*
 * Shows the current store's QR code image and name, read through SettingLoader, above a share
 * panel that is built in code and placed inside layout_share. The panel is a FrameLayout holding a
 * bottom-aligned LinearLayout holding a ShareGridView that carries three custom entries. Those
 * entries open the in-app contact list or share to WeChat friends or Moments. The view setup must
 * run before the listeners are attached and before the image and name are shown, because it is
 * what assigns every view field. The copy and download buttons both act on the QR image address
 * that SettingLoader returns.
 */
package com.dornelio.fasttao.ui.order;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.ShareGridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.utils.WechatUtils;
import com.dornelio.fasttao.views.AddStoreDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {
	private EditText add_classify_edittext;
	private TextView url_add_textview;
	private ImageView qrcode_images;
	private String qrcode_url;
	private String qrcode_image;
	private LinearLayout layout_share;
	private ShareGridView grid;
	private TextView btn_copy;
	private TextView btn_download;

	/**
	 * Created in initPageView rather than inflated from the layout. It has no id, so its click
	 * reaches onClick but matches none of the switch cases.
	 */
	private FrameLayout flPage;
	private TextView topbar_title_TextView;
	private LinearLayout mBackLayout;// 返回
	private TextView common_right_textview;
	private LinearLayout mRightLayout;// 更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsuccess);
		// initView must come first: setOnClikListener and the two lines below dereference fields
		// that are null until initView assigns them.
		initView();
		setOnClikListener();
		ImageLoader mImageLoader = ImageLoader.getInstance();
		// The ImageLoader singleton fills qrcode_images from the store's QR image address.
		mImageLoader.displayImage(SettingLoader.getCurrentSotreQrImg(this), qrcode_images);
		url_add_textview.setText(SettingLoader.getCurrentStoreName(this));
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.share_store);
		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		// Clears the right-hand title text, so the right layout keeps its click target but shows
		// no label.
		common_right_textview.setText("");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		btn_copy = (TextView) findViewById(R.id.btn_copy);
		btn_download = (TextView) findViewById(R.id.btn_download);
		// 初始化
		add_classify_edittext = (EditText) findViewById(R.id.add_classify_edittext);
		qrcode_images = (ImageView) findViewById(R.id.qrcode_images);
		url_add_textview = (TextView) findViewById(R.id.url_add_textview);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);

		// 初始化一个itemLayout
		initPageView();
		// flPage and grid exist only after initPageView, so this call and the grid calls below
		// would throw without it.
		layout_share.addView(flPage);

		// 设置通知图标和标题
		grid.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 初始化分享的内容
		HashMap<String, Object> map = initData();
		// 设置包含分享内容的对象
		grid.setData(map, false);

	}

	/* 初始化分享内容 */
	private HashMap<String, Object> initData() {

		// Rebuilt from SettingLoader on every call, so each caller gets the current store's
		// values. The keys title, titleUrl, text and imageUrl are what grid.setData receives.
		HashMap<String, Object> map = new HashMap<String, Object>();
		/** 分享标题 */
		map.put("title", SettingLoader.getCurrentStoreName(PromotionActivity.this));
		map.put("titleUrl", SettingLoader.getCurretnStoreQrUrl(PromotionActivity.this));
		// The format string gets two arguments, the store name and then the QR URL, in that order.
		String textString = String.format(getResources().getString(R.string.share_store_text),
				SettingLoader.getCurrentStoreName(PromotionActivity.this),
				SettingLoader.getCurretnStoreQrUrl(PromotionActivity.this));
		map.put("text", textString);
		map.put("imageUrl", SettingLoader.getCurrentSotreQrImg(PromotionActivity.this));
		return map;
	}

	private void initPageView() {
		flPage = new FrameLayout(this);
		flPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		flPage.setOnClickListener(this);

		// Returning true consumes any touch that reaches this layout, so taps on the panel area do
		// not fall through to flPage.
		LinearLayout llPage = new LinearLayout(this) {
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the panel to the bottom of flPage.
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		flPage.addView(llPage);

		grid = new ShareGridView(this, false, true);

		// Entries appear in the order they are added: the in-app entry first, then WeChat friends,
		// then Moments.
		ArrayList<CustomerLogo> customers = new ArrayList<CustomerLogo>();

		CustomerLogo kuaitao = new CustomerLogo();
		kuaitao.label = "快淘";
		kuaitao.logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_im);
		kuaitao.listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PromotionActivity.this, ContactlistActivity.class);
				// Calls initData again at click time and passes only its text value to the contact
				// list as the "shareValue" extra.
				intent.putExtra("shareValue", (String) initData().get("text"));
				startActivity(intent);
			}
		};
		customers.add(kuaitao);

		CustomerLogo friend = new CustomerLogo();
		friend.label = "微信好友";
		friend.logo = BitmapFactory.decodeResource(getResources(), cn.sharesdk.onekeyshare.R.drawable.logo_wechat);
		friend.listener = new View.OnClickListener() {
			public void onClick(View v) {

				// Shares a fixed app-promotion text and a fixed link rather than the store data
				// built by initData.
				WechatUtils.shareToWechat(PromotionActivity.this, "快淘", getResources().getString(R.string.share_app),
						null, "http://short.example/");
			}
		};
		customers.add(friend);

		CustomerLogo timeLine = new CustomerLogo();
		timeLine.label = "微信朋友圈";
		timeLine.logo = BitmapFactory.decodeResource(getResources(),
				cn.sharesdk.onekeyshare.R.drawable.logo_wechatmoments);
		timeLine.listener = new View.OnClickListener() {
			public void onClick(View v) {

				WechatUtils.shareToWechatMoments(PromotionActivity.this, "快淘", getResources().getString(R.string.share_app),
						null, "http://short.example/");
			}
		};
		customers.add(timeLine);
		grid.setCustomerLogos(customers);

		grid.setEditPageBackground(grid);
		grid.setDialogMode();
		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(lpWg);
		llPage.addView(grid);
	}

	private void setOnClikListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		btn_copy.setOnClickListener(this);
		btn_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, and only views with these ids do anything.
		switch (v.getId()) {
		// The right title area is registered as a click target, but this case does nothing.
		case R.id.title_bar_right_layout:
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.btn_copy:
			// 复制二维码图片地址到剪贴板
			Utils.copy(PromotionActivity.this, SettingLoader.getCurrentSotreQrImg(PromotionActivity.this));
			AddStoreDialog.show(PromotionActivity.this, "复制成功", "您可将此商品链接粘贴在QQ,新浪微博,微信,人人网,邮件等上用户点击后可立即购买");
			break;
		case R.id.btn_download:
			AQuery mAQuery = new AQuery(PromotionActivity.this);
			// The file is named from the current time in milliseconds, for example
			// 1234567890123.jpg, so repeated downloads do not overwrite each other.
			File file = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
			// AQuery performs the download with a plain AjaxCallback, so nothing in this class
			// reacts when the download finishes or fails.
			mAQuery.download(SettingLoader.getCurrentSotreQrImg(PromotionActivity.this), file,
					new AjaxCallback<File>());
			AddStoreDialog.show(PromotionActivity.this, "下载成功", "您可将此商品二维码打印于宣传单,户外广告,电子显示屏上");
			break;
		}
	}
}
