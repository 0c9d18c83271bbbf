/*
 * Shows a bottom menu for one goods item that arrives in the launching Intent under "subBean". The
 * menu has a share row and a management row, each built in code as a ShareHGridView inside a
 * FrameLayout and added to a layout slot from the XML. onCreate reads the bean and caches its id
 * and logo URL. initView then builds both rows, and setOnClikListener wires the fixed buttons, so
 * the bean must be present before any view is built. Share entries pass one composed promotional
 * text to ShareSDK, the Wechat helpers or the in-app contact list. Management entries open preview
 * or edit screens, or post open, close or delete requests; the returned status picks the toast,
 * may set TabStoreActivity.needRefresh and may close this screen.
 */
package com.dornelio.fasttao.ui.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.ShareHGridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.ui.store.AddGoodDetailActivity;
import com.dornelio.fasttao.ui.store.AddVoucherActivity;
import com.dornelio.fasttao.ui.store.SetPromotionActivity;
import com.dornelio.fasttao.ui.store.WebViewActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.utils.WechatUtils;
import com.dornelio.fasttao.views.AddStoreDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two page containers and the XML buttons, and dispatches on
 * view id in onClick.
 */
public class ShowMenuActivity extends  BaseActivity implements OnClickListener{
	private FrameLayout flPage;
	private FrameLayout pPage;
	/**
	 * grid holds the share entries and processGrid the management entries; both are created by the
	 * initPageView and initProcessView builders.
	 */
	private ShareHGridView grid,processGrid;
	private LinearLayout layout_share,layout_process;
	private Button cancel_btn;
	private GoodsBean intentGoodsBean;
	private TextView mPromoteLink = null;
	private TextView mDownQr = null;
	private TextView goodname_textView = null;
	/**
	 * Copied from the bean once in onCreate and sent as goods_id by the delete, open and close
	 * requests.
	 */
	private String goods_id = "";//上架 下架 删除=goods_id
	private String goods_logo_url = "";
	/**
	 * Created in onCreate before initView, because initView loads the logo through it; onClick
	 * reuses it for the QR download.
	 */
	private AQuery mAQuery = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_menu_layout);
		// Every following line dereferences this bean, so starting the screen without a "subBean"
		// extra fails here.
		intentGoodsBean = (GoodsBean) getIntent().getSerializableExtra("subBean");
		goods_logo_url = intentGoodsBean.getGoods_logo_url();		
		goods_id = intentGoodsBean.getGoods_id();
		Utils.addPage(this);
		mAQuery = new AQuery(this);
		// initView must run first, because setOnClikListener uses cancel_btn, mPromoteLink and
		// mDownQr, which initView looks up.
		initView();
		setOnClikListener();
	}




	private void initView() {
		goodname_textView = (TextView) findViewById(R.id.goodname_textView);
		goodname_textView.setText(intentGoodsBean.getGoods_name());
		mPromoteLink = (TextView) findViewById(R.id.menu_promote_link_tv);
		mDownQr = (TextView) findViewById(R.id.menu_down_qrcode_tv);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		ImageOptions options = new ImageOptions();
		// Asks AQuery to round the corners of the logo it loads next.
		options.round = 20;
		mAQuery.id(R.id.goodlogo_imageView).image(goods_logo_url, options);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		
		// initPageView creates flPage and grid, so it has to run before flPage is added and before
		// grid is configured below.
		initPageView();//分享下的开始
		layout_share.addView(flPage);
		
		layout_process = (LinearLayout) findViewById(R.id.layout_process);
		
		// initProcessView likewise creates pPage, which must exist before the addView that
		// follows.
		initProcessView();
		layout_process.addView(pPage);
		
		// grid only exists once initPageView has run, which is why it is configured at the end of
		// initView.
		grid.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		grid.setData(initData(),false);
		
	}
	
	/**
	 * Builds the share content map handed to grid. Every value falls back to an empty string when
	 * the bean is null, and "text" and "comment" carry the same message. For example, store "A",
	 * goods "Tea" and price "9" compose "ATea特价9，数量有限，快快来抢啊！ " followed by the QR URL.
	 */
	private HashMap<String, Object> initData() {

		HashMap<String, Object> copy = new HashMap<String, Object>();
		copy.put("title",intentGoodsBean != null?intentGoodsBean.getGoods_name():"");
		copy.put("titleUrl", intentGoodsBean != null?intentGoodsBean.getQrcode_url():"");
		copy.put("text", SettingLoader.getCurrentStoreName(this) + (intentGoodsBean != null?intentGoodsBean.getGoods_name():"") + "特价" + (intentGoodsBean != null?intentGoodsBean.getPrice():"") + "，数量有限，快快来抢啊！ " + (intentGoodsBean != null?intentGoodsBean.getQrcode_url():""));
		copy.put("comment", SettingLoader.getCurrentStoreName(this) + (intentGoodsBean != null?intentGoodsBean.getGoods_name():"") + "特价" + (intentGoodsBean != null?intentGoodsBean.getPrice():"") + "，数量有限，快快来抢啊！ " + (intentGoodsBean != null?intentGoodsBean.getQrcode_url():""));
		copy.put("url", intentGoodsBean != null?intentGoodsBean.getQrcode_url():"");
		copy.put("siteUrl",  intentGoodsBean != null?intentGoodsBean.getQrcode_url():"");
		copy.put("site", intentGoodsBean != null?intentGoodsBean.getQrcode_url():"");
		copy.put("imageUrl",intentGoodsBean != null?intentGoodsBean.getGoods_logo_url():"");
		return copy;
	}

	/**
	 * Builds flPage. It is a full-width FrameLayout whose clicks reach onClick but match no case
	 * there. Inside it, a bottom-aligned vertical bar holds grid with three custom share entries:
	 * in-app contacts, Wechat friends and Wechat moments.
	 */
	private void initPageView(){
		LinearLayout llPage;
		LinearLayout.LayoutParams lpWg;
		FrameLayout.LayoutParams lpLl;
		
		
		// 弹出框的背景为透明，弹出框和背景整个为一个layout
		flPage = new FrameLayout(this);
		flPage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		flPage.setOnClickListener(this);
		
		// 消费触摸事件的分享栏容器
		llPage = new LinearLayout(this) {
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		llPage.setOrientation(LinearLayout.VERTICAL);
		lpLl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.BOTTOM;
		llPage.setLayoutParams(lpLl);
		flPage.addView(llPage);
		
		ArrayList<CustomerLogo> customers = new ArrayList<CustomerLogo> ();
		CustomerLogo customer = new CustomerLogo();
		customer.label = "快淘";
		customer.logo=BitmapFactory.decodeResource(getResources(), R.drawable.icon_im);
		// Sends the composed promotion text, with the same layout as in initData, to
		// ContactlistActivity as "shareValue".
		customer.listener = new OnClickListener() {
			public void onClick(View v) {			
				Intent intent = new Intent(ShowMenuActivity.this, ContactlistActivity.class);
				intent.putExtra("shareValue", SettingLoader.getCurrentStoreName(ShowMenuActivity.this) + intentGoodsBean.getGoods_name() + "特价" + intentGoodsBean.getPrice() + "，数量有限，快快来抢啊！ " + intentGoodsBean.getQrcode_url());
				startActivity(intent);
			}
		};
		customers.add(customer);
		
		customer = new CustomerLogo();
		customer.label = "微信好友";
		customer.logo=BitmapFactory.decodeResource(getResources(), cn.sharesdk.onekeyshare.R.drawable.logo_wechat);
		// Hands title, composed text, logo URL and QR URL to the Wechat helper. The Moments entry
		// below passes the same values to the Moments variant.
		customer.listener = new OnClickListener() {
			public void onClick(View v) {
				WechatUtils.shareToWechat(ShowMenuActivity.this,
						intentGoodsBean.getGoods_name(),   
						SettingLoader.getCurrentStoreName(ShowMenuActivity.this) + (intentGoodsBean != null?intentGoodsBean.getGoods_name():"") + "特价" + (intentGoodsBean != null?intentGoodsBean.getPrice():"") + "，数量有限，快快来抢啊！ " + (intentGoodsBean != null?intentGoodsBean.getQrcode_url():""), 
						intentGoodsBean.getGoods_logo_url(),
						intentGoodsBean != null?intentGoodsBean.getQrcode_url():"");
			}
		};
		customers.add(customer);
		
		customer = new CustomerLogo();
		customer.label = "微信朋友圈";
		customer.logo=BitmapFactory.decodeResource(getResources(), cn.sharesdk.onekeyshare.R.drawable.logo_wechatmoments);
		customer.listener = new OnClickListener() {
			public void onClick(View v) {

				WechatUtils.shareToWechatMoments(ShowMenuActivity.this,
						intentGoodsBean.getGoods_name(), 
						SettingLoader.getCurrentStoreName(ShowMenuActivity.this) + (intentGoodsBean != null?intentGoodsBean.getGoods_name():"") + "特价" + (intentGoodsBean != null?intentGoodsBean.getPrice():"") + "，数量有限，快快来抢啊！ " + (intentGoodsBean != null?intentGoodsBean.getQrcode_url():""), 
						intentGoodsBean.getGoods_logo_url(), 
						intentGoodsBean != null?intentGoodsBean.getQrcode_url():"");
			}
		};
		customers.add(customer);
		
		grid = new ShareHGridView(this, customers,false);
		// A transparent plain View serves as the grid's edit-page background, which the inline
		// comment ties to dismissing the page on tap.
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		grid.setEditPageBackground(view);//点击下 消失页面
		grid.setDialogMode();//模式窗口
		lpWg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(lpWg);
		llPage.addView(grid);
		
		
	}
	/**
	 * Mirrors initPageView for pPage and processGrid. The entries here are preview, edit, open or
	 * close, and delete; they act on the current goods instead of sharing it.
	 */
	private void initProcessView(){
	LinearLayout llPage;
	LinearLayout.LayoutParams lpWg;
	FrameLayout.LayoutParams lpLl;
	
	
	// 弹出框的背景为透明，弹出框和背景整个为一个layout
	pPage = new FrameLayout(this);
	pPage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	pPage.setOnClickListener(this);
	
	// 消费触摸事件的操作栏容器
	llPage = new LinearLayout(this) {
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	};
	llPage.setOrientation(LinearLayout.VERTICAL);
	lpLl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	lpLl.gravity = Gravity.BOTTOM;
	llPage.setLayoutParams(lpLl);
	pPage.addView(llPage);
	
	ArrayList<CustomerLogo> customers = new ArrayList<CustomerLogo> ();
	CustomerLogo customer = new CustomerLogo();
	customer.label = "预览";
	customer.logo=BitmapFactory.decodeResource(getResources(), R.drawable.icon_views);
	customer.listener = new OnClickListener() {
		public void onClick(View v) {			
			selectPreviewPage();
		}
	};
	customers.add(customer);
	
	customer = new CustomerLogo();
	customer.label = "编辑";
	customer.logo=BitmapFactory.decodeResource(getResources(), R.drawable.icon_edit);
	customer.listener = new OnClickListener() {
		public void onClick(View v) {
			// Category "1" routes editing to AddVoucherActivity and anything else to
			// AddGoodDetailActivity. Both receive the bean as "intentGoodsBean", and finish() then
			// closes this menu.
			if ("1".equals(intentGoodsBean.getGcategory_id())) {
				Intent intent = new Intent(ShowMenuActivity.this,AddVoucherActivity.class);
				intent.putExtra("intentGoodsBean", intentGoodsBean);
				startActivity(intent);
			} else {
				Intent i = new Intent(ShowMenuActivity.this,AddGoodDetailActivity.class);
				i.putExtra("intentGoodsBean", intentGoodsBean);
				startActivity(i);
			}
			finish();
		}
	};
	customers.add(customer);
	
	customer = new CustomerLogo();
	// The label is fixed when the row is built. closed "1" offers opening (上架), and any other
	// value offers closing (下架). The listener reads the same field again at click time to pick the
	// matching request.
	if(intentGoodsBean.closed.equals("1")){
		customer.label = "上架";
	}else{
		customer.label = "下架";
	}
	customer.logo=BitmapFactory.decodeResource(getResources(), R.drawable.icon_dels);
	customer.listener = new OnClickListener() {
		public void onClick(View v) {			
			if(intentGoodsBean.closed.equals("1")){
				addshelvesTask();
			}else{
				removeshelvesTask();
			}
		}
	};
	customers.add(customer);
	
	customer = new CustomerLogo();
	customer.label = "删除";
	customer.logo=BitmapFactory.decodeResource(getResources(), R.drawable.icon_closes);
	customer.listener = new OnClickListener() {
		public void onClick(View v) {			
			// Deletion always goes through the confirmation dialog first and never posts the
			// request directly.
			showTips();
		}
	};
	customers.add(customer);
	
	processGrid = new ShareHGridView(this, customers,true);
	// Unlike the share grid, this grid is passed itself as its edit-page background.
	processGrid.setEditPageBackground(processGrid);//点击下 消失页面
	processGrid.setDialogMode();//模式窗口
	lpWg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	processGrid.setLayoutParams(lpWg);
	llPage.addView(processGrid);
	
	
}
	/**
	 * Touches that no view consumes reach the activity and close it. That is why both bars consume
	 * their own touches: tapping the bars does nothing, while tapping outside them closes the
	 * menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * Relies on the fields set in initView. share_promit_layout is looked up here because nothing
	 * else keeps a reference to it.
	 */
	private void setOnClikListener(){
		cancel_btn.setOnClickListener(this);
		mPromoteLink.setOnClickListener(this);
		mDownQr.setOnClickListener(this);
		findViewById(R.id.share_promit_layout).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// flPage and pPage are also registered with this listener, but they carry no matching id
		// and fall to default.
		switch (v.getId()) {
		case R.id.menu_promote_link_tv://复制链接
			// Copies the goods page link, formatted from the current store id and the goods id.
			// This is the same format selectPreviewPage opens.
			Utils.copy(this, String.format("http://www.shop-portal.example/goods_%1$s_%2$s.html", SettingLoader.getCurrentStoreId(this), intentGoodsBean.getGoods_id()));
			AddStoreDialog.show(this,"复制成功","您可将此商品链接粘贴在QQ,新浪微博,微信,人人网,邮件等上用户点击后可立即购买");
		    break;
		case R.id.menu_down_qrcode_tv://下载二维码
			// The file is named after the current time in milliseconds, so successive downloads
			// into the cache path get distinct names.
			File file = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
			mAQuery.download(intentGoodsBean.qrcode_image,file, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File object, AjaxStatus status) {
					// AQuery passes a null file when the download did not succeed; that case shows
					// the failure toast instead of the success dialog.
					if (object != null) {
						AddStoreDialog.show(ShowMenuActivity.this,"下载成功","您可将此商品二维码打印于宣传单,户外广告,电子显示屏上");
					} else {
						showPromptToast("下载失败");
					}
				}
			});
		   break;
		case R.id.cancel_btn:
			finish();
		   break;
		case R.id.share_promit_layout://设置分销金额
			Intent intent = new Intent(this, SetPromotionActivity.class);
			intent.putExtra("subBean", intentGoodsBean);
			startActivity(intent);
		   break;
		default:
			break;
		}
	
	}

	/**
	 * Opens the goods page in WebViewActivity with the same store-id and goods-id URL that the
	 * copy-link action puts on the clipboard.
	 */
	private void selectPreviewPage() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", getString(R.string.goods_detail));
		intent.putExtra("url", String.format("http://www.shop-portal.example/goods_%1$s_%2$s.html",SettingLoader.getCurrentStoreId(this),intentGoodsBean.getGoods_id()));
		startActivity(intent);
	}
	/**
	 * Posts goods_id with the user token pair. onStart shows progress, onSuccess turns the body
	 * into resultCode, and onFinish hides progress and branches on it. Status 1 toasts success,
	 * sets TabStoreActivity.needRefresh and closes the menu. Any other code toasts failure but
	 * still sets needRefresh.
	 */
	private void deleteTask(){
		String baseURL = "https://www.shop-portal.example/index.php?app=api&mod=Shop&act=delGoods";
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			// Starts at -1, so a request that never reaches onSuccess falls into the failure
			// branch of onFinish.
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress("删除中,请稍等...");
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				// An empty body, malformed JSON or a missing or non-numeric "status" all leave
				// resultCode at -1. JSONObject.getInt throws JSONException in the last two cases.
				if ( !TextUtils.isEmpty(content) ) {
					try { 
						JSONObject object = new JSONObject(content);
						resultCode = object.getInt("status");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				else {
					resultCode = -1;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可用，请检查后再试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				
				// Only status 1 counts as success; every other value, including the -1 default,
				// takes the failure branch.
				switch (resultCode) {
					case 1 :
						ToastUtils.showShort(ShowMenuActivity.this, "删除成功");
						TabStoreActivity.needRefresh = true;
						finish();
						break; 
					default : 
						ToastUtils.showShort(ShowMenuActivity.this, "删除失败");
						TabStoreActivity.needRefresh = true;
						break;
				}
			}
		});
	}
	
	
	/**
	 * Has the same callback flow as deleteTask, but also sends store_id and calls setGoodsClosed.
	 * TabStoreActivity.needRefresh is set only when status is 1.
	 */
	private void removeshelvesTask(){
		String baseURL = "https://www.shop-portal.example/index.php?app=api&mod=Shop&act=setGoodsClosed";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("goods_id", goods_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress("下架中,请稍等...");
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if ( !TextUtils.isEmpty(content) ) {
					try { 
						JSONObject object = new JSONObject(content);
						resultCode = object.getInt("status");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				else {
					resultCode = -1;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可用，请检查后再试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				
				switch (resultCode) {
					case 1 :
						ToastUtils.showShort(ShowMenuActivity.this, "下架成功");
						TabStoreActivity.needRefresh = true;
						finish();
						break; 
					default : 
						ToastUtils.showShort(ShowMenuActivity.this, "下架失败");
						break;
				}
			}
		});
	}
	
	/**
	 * Reverses removeshelvesTask: it posts the same parameters to setGoodsOpen, with the same
	 * status-1 rule for refresh and closing.
	 */
	private void addshelvesTask(){
		String baseURL = "https://www.shop-portal.example/index.php?app=api&mod=Shop&act=setGoodsOpen";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("goods_id", goods_id);
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress("上架中,请稍等...");
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if ( !TextUtils.isEmpty(content) ) {
					try { 
						JSONObject object = new JSONObject(content);
						resultCode = object.getInt("status");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				else {
					resultCode = -1;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				showPromptToast("您的手机网络不可用，请检查后再试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				
				switch (resultCode) {
					case 1 :
						ToastUtils.showShort(ShowMenuActivity.this, "上架成功");
						TabStoreActivity.needRefresh = true;
						finish();
						break; 
					default : 
						ToastUtils.showShort(ShowMenuActivity.this, "上架失败");
						break;
				}
			}
		});
	}
	/**
	 * Shows a yes/no confirmation. Only the positive button starts deleteTask, and the negative
	 * button just dismisses the dialog.
	 */
	private void showTips() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否删除该商品？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								deleteTask();
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	
	
}
