/*
 * Shows the screen that follows adding a goods item. It reads a goods id from the launching
 * intent, fetches that item's details from the shop API, and shows its QR code image and link. The
 * fetched GoodsBean sits in a field that the copy, download and share actions read when they run.
 * Before the reply arrives, copy and download do nothing and the share targets send empty strings.
 * A share panel built in code offers an in-app contact share and two WeChat targets, and its share
 * data is refreshed once the details load.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.androidquery.callback.AjaxStatus;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.utils.WechatUtils;
import com.dornelio.fasttao.views.AddStoreDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSuccessActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mBackLayout; //返回按钮
	private TextView topbar_title_TextView; //标题
	private TextView common_right_textview; //右侧继续按钮
	private LinearLayout mRightLayout; //头布局右侧按钮 继续添加按钮
	private EditText add_classify_edittext;
	private TextView btn_copy;
	private TextView btn_download;
	private ImageLoader mImageLoader;
	private ImageView qrcode_images; //二维码图片显示区域
	private TextView url_add_textview;//网址地址
	/**
	 * Null until a detail reply with status 1 is parsed in getGoodsDetailTask; the click handlers
	 * check it before use.
	 */
	private GoodsBean  goodbean;//商品详情
	private int goods_id;

	private FrameLayout flPage;
	private LinearLayout layout_share;
	private ShareGridView grid;//分享控件


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsuccess);
		initView();
		setOnClikListener();
		mImageLoader = ImageLoader.getInstance();
	}


	private void initView(){
		mBackLayout = (LinearLayout)findViewById(R.id.title_bar_back_layout);
		topbar_title_TextView = (TextView)findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.add_success);
		common_right_textview = (TextView)findViewById(R.id.common_right_textview);
		common_right_textview.setText(R.string.add_con);
		mRightLayout = (LinearLayout)findViewById(R.id.title_bar_right_layout);

		btn_copy = (TextView)findViewById(R.id.btn_copy);
		btn_download = (TextView)findViewById(R.id.btn_download);

		add_classify_edittext = (EditText)findViewById(R.id.add_classify_edittext);

		qrcode_images = (ImageView)findViewById(R.id.qrcode_images);
		url_add_textview = (TextView)findViewById(R.id.url_add_textview);

		// A missing extra gives -1. Zero or negative ids skip the request, so the QR code never
		// appears and every share target sends empty strings.
		goods_id = getIntent().getIntExtra("goods_id", -1);
		if(goods_id>0){
			getGoodsDetailTask(goods_id+"");
		}

		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		// Must run before the next two lines, because it creates both flPage and grid.
		initPageView();
		layout_share.addView(flPage);
		grid.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
	}
	/**
	 * Builds the share map from the loaded goods: name, QR link, invite message and logo URL. Each
	 * value is an empty string while goodbean is null.
	 */
	private HashMap<String, Object> initData() {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("title", goodbean!=null? goodbean.getGoods_name():"");
		map.put("titleUrl", goodbean!=null? goodbean.getQrcode_url():"");
		map.put("text", goodbean!=null? goodbean.invite_message:"");
		map.put("imageUrl", goodbean!=null? goodbean.getGoods_logo_url():"");
		return map;
	}
	/**
	 * Builds a full-width frame whose inner vertical layout sits at the bottom. The share grid
	 * goes inside that layout.
	 */
	private void initPageView() {
		flPage = new FrameLayout(this);
		flPage.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		flPage.setOnClickListener(this);

		// This layout consumes every touch that reaches it, so those touches are handled here and
		// not passed up to flPage.
		LinearLayout llPage = new LinearLayout(this) {
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			};
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		flPage.addView(llPage);

		grid = new ShareGridView(this, false, true);
		ArrayList<CustomerLogo> list = new ArrayList<CustomerLogo>();
		CustomerLogo customer = new CustomerLogo();
		customer.label = "快淘";
		customer.logo = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_im);
		// goodbean is read when the logo is tapped, not when the listener is made, so a tap after
		// loading passes the real invite message to the contact list.
		customer.listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddSuccessActivity.this,ContactlistActivity.class);
				intent.putExtra("shareValue", goodbean != null ? goodbean.invite_message : "");
				startActivity(intent);
			}
		};
		list.add(customer);
		CustomerLogo customer1 = new CustomerLogo();
		customer1.label = "微信好友";
		customer1.logo = BitmapFactory.decodeResource(this.getResources(), cn.sharesdk.onekeyshare.R.drawable.logo_wechat);
		customer1.listener = new OnClickListener() {
			public void onClick(View v) {
				// Arguments go in this order: goods name, invite message, logo URL, QR link. Each
				// falls back to an empty string before loading.
				WechatUtils.shareToWechat(AddSuccessActivity.this, goodbean!=null?goodbean.getGoods_name():"", goodbean!=null? goodbean.invite_message:"", goodbean!=null? goodbean.getGoods_logo_url():"", goodbean!=null? goodbean.getQrcode_url():"");
			}
		};
		list.add(customer1);
		CustomerLogo customer2 = new CustomerLogo();
		customer2.label = "微信朋友圈";
		customer2.logo = BitmapFactory.decodeResource(this.getResources(), cn.sharesdk.onekeyshare.R.drawable.logo_wechatmoments);
		customer2.listener = new OnClickListener() {
			public void onClick(View v) {
				WechatUtils.shareToWechatMoments(AddSuccessActivity.this, goodbean!=null?goodbean.getGoods_name():"", goodbean!=null? goodbean.invite_message:"", goodbean!=null? goodbean.getGoods_logo_url():"", goodbean!=null? goodbean.getQrcode_url():"");
			}
		};
		list.add(customer2);
		grid.setCustomerLogos(list);
		grid.setEditPageBackground(grid);
		grid.setDialogMode();
		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(lpWg);
		llPage.addView(grid);

	}


	private void setOnClikListener(){
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		btn_copy.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		common_right_textview.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. flPage has no id, so its clicks match no case and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			if (goodbean == null) {
				break;
			}
			AQuery mAQuery = new AQuery(this);
			// The name comes from the current time in milliseconds, so each download writes a new
			// file rather than overwriting the last one.
			File file = new File(Constant.getCachePath(), System.currentTimeMillis()+".jpg");
			// The dialog opens once the file is saved.
			mAQuery.download(goodbean.qrcode_image, file, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File object, AjaxStatus status) {
					// A null file means the download failed.
					if (object != null) {
						AddStoreDialog.show(AddSuccessActivity.this,"下载成功","您可将此商品二维码打印于宣传单,户外广告,电子显示屏上");
					} else {
						showPromptToast("下载失败");
					}
				}
			});
			break;
		case R.id.btn_copy:
			if (goodbean == null) {
				break;
			}
			// Puts the item's QR link on the clipboard, then explains in a dialog where it can be
			// pasted.
			Utils.copy(this, goodbean.qrcode_url);
			AddStoreDialog.show(this,"复制成功","您可将此商品链接粘贴在QQ,新浪微博,微信,人人网,邮件等上用户点击后可立即购买");			
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.title_bar_right_layout:
		// The right-hand layout and its text view both have listeners, so a tap on either one
		// opens a fresh add screen.
		case R.id.common_right_textview:
			Intent intent = new Intent(this,AddGoodDetailActivity.class);
			// Clears the static image state, so the new add screen does not start with the
			// previous item's picture.
			AddGoodDetailActivity.mBitmap = null;
			AddGoodDetailActivity.mBitmapPath = null;
			startActivity(intent);	
			// Closes this screen so that Back from the new add screen does not return here.
			finish();
			break;
		}
	}

	/**
	 * Posts the goods id with the user's two OAuth token values. The handler's fields carry the
	 * parse result from onSuccess to onFinish, which then updates the UI.
	 */
	private void getGoodsDetailTask(String goods_id) {
		String baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=getGoodsDetail";
		RequestParams params = new RequestParams();
		params.put("goods_id",goods_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));

		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so an empty body, a missing status or any JSON error is reported as a
			// failure in onFinish.
			private int resultCode = -1;
			private String msg = "";
			private StoreBean starebean;

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				JSONObject jsonObject;
				if (!TextUtils.isEmpty(content)) {
					try {
						jsonObject = new JSONObject(content);
						// getInt throws if status is missing or not numeric, and the catch below
						// turns that into -1.
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							Gson gson = new  Gson();
							JSONObject subjsonObject = jsonObject.getJSONObject("data");
							// goodbean is assigned before store_info is parsed. If store_info then
							// fails to parse, goodbean stays set but resultCode becomes -1, so the
							// QR code is not shown even though copy and download now work.
							goodbean = gson.fromJson(subjsonObject.toString(), GoodsBean.class);
							// store_info is read only when the reply has it.
							if(subjsonObject.has("store_info")){
								JSONObject subsubjsonObject = subjsonObject.getJSONObject("store_info");
								starebean = gson.fromJson(subsubjsonObject.toString(), StoreBean.class);
							}
							// Pushes the freshly loaded values into the share grid, replacing the
							// empty ones set before loading.
							grid.setData(initData(),false);
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}else{
					resultCode = -1;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				// Shown on transport failure, alongside whatever onFinish then reports.
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Status mapping: 0 shows "preview failed", 1 shows the QR code, and -1 or any
				// other code shows msg.
				switch (resultCode) {
				case -1: //请求失败
					ToastUtils.showShort(AddSuccessActivity.this, msg);
					break;
				case 0://预览失败
					ToastUtils.showShort(AddSuccessActivity.this, "预览失败");
					break;
				case 1://请求数据正确
					// The image and link appear only when the reply carries a QR image URL.
					// Otherwise both views keep their layout defaults.
					if(!TextUtils.isEmpty(goodbean.qrcode_image)){
						mImageLoader.displayImage(goodbean.qrcode_image, qrcode_images);
						url_add_textview.setText(goodbean.qrcode_url);
					}
					break;
				default:
					ToastUtils.showShort(AddSuccessActivity.this, msg);
					break;
				}
			}
		});
	}
}
