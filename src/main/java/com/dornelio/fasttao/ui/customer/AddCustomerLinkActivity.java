/*
 * Shows a QR code image and a link passed in through the intent. The user can copy the link,
 * download the image into the gallery, or share through an embedded ShareGridView with in-app,
 * WeChat friend and WeChat Moments entries. onCreate reads all intent extras before calling
 * initView, because initView and initData use them. initPageView builds the frame that holds the
 * grid, and initView then attaches that frame to layout_share and hands the grid its share data
 * map.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.ShareGridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.utils.WechatUtils;
import com.dornelio.fasttao.views.AddStoreDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AddCustomerLinkActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout mBackLayout = null;
	private LinearLayout mRightLayout = null;
	private TextView topbar_title_TextView;
	private TextView common_right_textview;
	
	private TextView btn_copy;
	private TextView  btn_download;
	private ImageView  qrcode_images;
	private TextView url_add_textview;
	
	private LinearLayout layout_share;

	private ImageLoader mImageLoader;

	/**
	 * These fields are filled from intent extras in onCreate, and any extra that is absent stays
	 * null; AddCustomerActivity supplies no avatar or shareurl extra, so both are null when
	 * started from there.
	 */
	private String title;
	private String qrcode_url;
	private String qrcode_image;
	private String shareurl;
	private String shareText;
	private String avatar;

	private FrameLayout flPage;
	private ShareGridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsuccess);
		title = getIntent().getStringExtra("title");
		avatar = getIntent().getStringExtra("avatar");
		qrcode_url = getIntent().getStringExtra("qrUrl");
		qrcode_image = getIntent().getStringExtra("qrImage");
		shareurl = getIntent().getStringExtra("shareurl");
		shareText = getIntent().getStringExtra("shareText");
		// Must come after the extras are read, since it sets the title from title and builds the
		// share map from qrcode_url, shareText and shareurl.
		initView();
		setOnClikListener();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage(qrcode_image, qrcode_images);
		url_add_textview.setText(qrcode_url);
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(title);
		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setText("");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		btn_copy = (TextView) findViewById(R.id.btn_copy);
		btn_download = (TextView) findViewById(R.id.btn_download);
		qrcode_images = (ImageView) findViewById(R.id.qrcode_images);
		url_add_textview = (TextView) findViewById(R.id.url_add_textview);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		// initPageView creates flPage and grid, so it must run before the two lines below, which
		// would otherwise dereference null.
		initPageView();
		layout_share.addView(flPage);
		grid.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		grid.setData(initData(), false);
	}

	/**
	 * Builds the map of share parameters for the grid: the link fills titleUrl, url, siteUrl and
	 * site, shareText fills both text and comment, and shareurl is the image URL.
	 */
	private HashMap<String, Object> initData() {
		HashMap<String, Object> copy = new HashMap<String, Object>();
		copy.put("title", getIntent().getStringExtra("shareTitle"));
		copy.put("titleUrl", qrcode_url);
		copy.put("text", shareText);
		copy.put("imageUrl", shareurl);
		copy.put("comment",shareText);
		copy.put("url", qrcode_url);
		copy.put("siteUrl", qrcode_url);
		copy.put("site",qrcode_url);
		return copy;
	}

	private void initPageView() {
		flPage = new FrameLayout(this);
		flPage.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		flPage.setOnClickListener(this);
		// Returning true consumes any touch that lands on the inner layout, so those touches never
		// reach flPage's click handling.
		LinearLayout llPage = new LinearLayout(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom gravity pins the inner layout, and with it the grid, to the bottom of the frame.
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		flPage.addView(llPage);

		grid = new ShareGridView(this, false, true);

		ArrayList<CustomerLogo> list = new ArrayList<CustomerLogo>();

		// The three custom entries are the in-app contact list, which receives shareText, then
		// WeChat friend and WeChat Moments, which both get the share title, text, avatar and link.
		CustomerLogo customer = new CustomerLogo();
		customer.label = "快淘";
		customer.logo = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_im);
		customer.listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddCustomerLinkActivity.this,
						ContactlistActivity.class);
				intent.putExtra("shareValue", shareText);
				startActivity(intent);
			}
		};
		list.add(customer);
		CustomerLogo customer1 = new CustomerLogo();
		customer1.label = "微信好友";
		customer1.logo = BitmapFactory.decodeResource(getResources(),
				cn.sharesdk.onekeyshare.R.drawable.logo_wechat);
		customer1.listener = new View.OnClickListener() {
			public void onClick(View v) {
				WechatUtils.shareToWechat(AddCustomerLinkActivity.this,
						getIntent().getStringExtra("shareTitle"), shareText,
						avatar, qrcode_url);
			}
		};
		list.add(customer1);

		CustomerLogo customer2 = new CustomerLogo();
		customer2.label = "微信朋友圈";
		customer2.logo = BitmapFactory.decodeResource(getResources(),
				cn.sharesdk.onekeyshare.R.drawable.logo_wechatmoments);
		customer2.listener = new View.OnClickListener() {
			public void onClick(View v) {
				WechatUtils.shareToWechatMoments(AddCustomerLinkActivity.this,
						getIntent().getStringExtra("shareTitle"), shareText,
						avatar, qrcode_url);
			}
		};
		list.add(customer2);

		grid.setCustomerLogos(list);
		View view = new View(this);

		view.setBackgroundColor(Color.TRANSPARENT);
		grid.setEditPageBackground(view);
		grid.setDialogMode();

		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(lpWg);
		llPage.addView(grid);

	}

	/**
	 * flPage's listener is set in initPageView; only the title-bar areas and the two buttons are
	 * wired here.
	 */
	private void setOnClikListener() {
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		btn_copy.setOnClickListener(this);
		btn_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			AQuery mAQuery = new AQuery(this);
			// The file name is the current time in milliseconds, so a clock reading of 1234567
			// gives 1234567.jpg in the cache directory.
			File file = new File(Constant.getCachePath(), System
					.currentTimeMillis()
					+ ".jpg");
			// The dialog appears once the download has finished and the image is in the gallery.
			mAQuery.download(qrcode_image, file, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File object, AjaxStatus status) {
					// Success needs both a downloaded file and a non-null result from
					// saveBitmapToGallery; a failed download or a failed gallery save both end in
					// the failure toast.
					if (object != null && Utils.saveBitmapToGallery(AddCustomerLinkActivity.this,
							BitmapFactory.decodeFile(object.getPath()), object.getName()) != null) {
						AddStoreDialog.show(AddCustomerLinkActivity.this, "下载成功",
								"您可将此商品二维码打印于宣传单,户外广告,电子显示屏上");
					} else {
						showPromptToast("下载失败");
					}
				}
			});
			break;
		case R.id.btn_copy:
			// The success dialog is shown right after the copy, without checking any result from
			// Utils.copy.
			Utils.copy(this, qrcode_url);
			AddStoreDialog
					.show(this, "复制成功",
							"您可将此商品链接粘贴在QQ,新浪微博,微信,人人网,邮件等上用户点击后可立即购买");
			break;

		// Clicks on mRightLayout and flPage match no case here and do nothing.
		case R.id.title_bar_back_layout:
			finish();
			break;
		}
	}
}
