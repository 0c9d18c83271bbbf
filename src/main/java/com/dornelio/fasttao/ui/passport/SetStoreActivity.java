/*
 * Collects a new store's name, category, bank card, identity number, optional logo and two service
 * switches, then registers the store with the server and switches the app over to it. Tapping
 * finish runs checkUpStoreInfo, which copies the form into fields and into currentStore; only when
 * it returns 1 does setStore post the data. A status of 1 in the create reply goes through
 * handleResult to getMyMerchantsTask, which fetches the user's store list, saves the first store
 * into SettingLoader and opens MainTabActivity. The logo is uploaded on its own as soon as it is
 * picked, and its returned attach_id is later sent with the create request. The category comes
 * back from StoreCategoryActivity through onActivityResult.
 */
package com.dornelio.fasttao.ui.passport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.mycard.StoreCategoryActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;
import com.dornelio.fasttao.views.SlipButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetStoreActivity extends BaseActivity implements View.OnClickListener, SlipButton.OnChangedListener {
	/**
	 * Intent extra key read in onCreate; when true, the skip label in the title bar is shown and
	 * leads straight to the main tabs.
	 */
	public static final String Can_Skip = "canSkip";
	public static final String Invite = "invite";
	
	private LinearLayout	 mBackLayout;
	private TextView		 topbar_title_TextView,common_right_textview, store_classify_textview;
	private Button			finish_btn;
	private ImageView		store_logo_imageview;
	private EditText			 store_name_textview, store_bank_edittext, identity_card_editText, basic_price_et;
	private View				mDivider;
	
	/**
	 * Form values captured by checkUpStoreInfo at the moment finish is tapped and read back by
	 * setStore; they stay empty strings until then.
	 */
	private String 			 store_name = "", store_classify = "",
			identity_card_num = "", bank_card = "";
	private final int FROM_CAMERA = 1, SELECT_PICTURE = 6;
	/**
	 * The category id starts as "0" and is replaced only by onActivityResult, so it is sent as
	 * cate_id unchanged until a category is picked.
	 */
	private String gcategory_name="",gcategory_id="0";
	private AQuery mAQuery=null;
	private LinearLayout mSendPrice=null;
	private SlipButton btn_consume,btn_visit=null;
	/**
	 * Static, so the value from the most recent launching intent is shared by every instance and
	 * outlives this activity.
	 */
	public static boolean isCanSkip = false;
	
	/**
	 * Carries the two switch values and the price limit that setStore sends. The switch fields are
	 * written only by OnChanged, so an untouched switch sends whatever StoreBean holds by default.
	 */
	private StoreBean currentStore = new StoreBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setstore);
		// Must be read before initView, which decides from it whether the skip label is shown and
		// clickable.
		isCanSkip = getIntent().getBooleanExtra(Can_Skip, false);
		Utils.addPage(this);
		this.mAQuery = new AQuery(this);
		initView();
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mBackLayout.setOnClickListener(this);
		
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.setstore);
		
		common_right_textview = (TextView) findViewById(R.id.common_right_textview);
		common_right_textview.setText(R.string.skip);
		if (!isCanSkip) {
			common_right_textview.setVisibility(View.GONE);
		} else {
			common_right_textview.setOnClickListener(this);
			common_right_textview.setVisibility(View.VISIBLE);
		}
		
		finish_btn = (Button) findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(this);
		
		store_logo_imageview = (ImageView) findViewById(R.id.store_logo_imageview);
		store_logo_imageview.setOnClickListener(this);
		
		store_name_textview = (EditText) findViewById(R.id.store_name_textview);
		
		store_classify_textview = (TextView) findViewById(R.id.store_classify_textview);
		store_classify_textview.setOnClickListener(this);
		
		store_bank_edittext = (EditText) findViewById(R.id.store_bank_edittext);
		identity_card_editText = (EditText) findViewById(R.id.identity_card_editText);
		
		btn_visit = (SlipButton) findViewById(R.id.btn_visit);		
		// setCheck(false) runs before setOnClickListener registers OnChanged, so these initial
		// states never reach currentStore.
		btn_visit.setCheck(false);
		mSendPrice = (LinearLayout) findViewById(R.id.send_price_layout);
		btn_consume = (SlipButton) findViewById(R.id.btn_consume);
		btn_consume.setCheck(false);
		mSendPrice.setOnClickListener(this);
		mDivider = findViewById(R.id.divider_view);
		basic_price_et = (EditText) findViewById(R.id.basic_price_et);
		setOnClickListener();
	}
	
	/**
	 * Filled from the upload reply in uploadImg. attach_id is sent as store_logo only when
	 * non-empty, so a store can be created without a logo.
	 */
	private String image_url="",attach_id="";
	
	public void backEvent(View view) {
		finish();
	}
	
	private void setOnClickListener() {
		btn_consume.setOnChangedListener(this); 
		btn_visit.setOnChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A result of 1 means name and category are both filled; any other value has already shown
		// a toast, so nothing more happens here.
		case R.id.finish_btn:
			if(checkUpStoreInfo()==1)
				setStore();
			break;
		case R.id.store_logo_imageview:
			selectGetPicMode();
			break;
		case R.id.store_classify_textview:
			addClassifyEvent();
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		// This label has a listener only when isCanSkip was true in initView.
		case R.id.common_right_textview:
			goMainPage();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The picked category returns to onActivityResult under the same request code,
	 * Constant.GOODSCLASSIFYDATA.
	 */
	private void addClassifyEvent() {
		Intent intent = new Intent(SetStoreActivity.this, StoreCategoryActivity.class);
		intent.putExtra("getGoodClassify", 1);
		intent.putExtra("from", true);
		startActivityForResult(intent, Constant.GOODSCLASSIFYDATA);
	}
	
	/**
	 * Menu index 0 goes through startPicture and index 1 through startCamera. Both paths show the
	 * bitmap at once, shrink it, write it as a JPEG into the cache path and upload that file only
	 * if compress reports success.
	 */
	public void selectGetPicMode() {
		String shareDialogTitle = getString(R.string.select_get_pic_mode);
        MMAlert.showAlert(this, shareDialogTitle,
        		getResources().getStringArray(R.array.select_pic_mode_array), null,
        		new MMAlert.OnAlertSelectId() {
		  @Override
          public void onClick(int whichButton) {
            	
            	switch (whichButton) {
            	case 0:
            		startPicture(new OnPictureIntentResultListener() {
						
						@Override
						public void onPictureIntentResult(Bitmap bitmap) {
							store_logo_imageview.setImageBitmap(bitmap);
							// This path scales to 600 by 600 and compresses at quality 60; the
							// other path uses createZoomBitmap and quality 90.
							Bitmap afterBitmap = Utils.zoomBitmap(bitmap, 600, 600);
							// A millisecond timestamp name gives each pick its own file in the
							// cache directory.
							File head = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
							try {
								boolean isWriteSucessful = afterBitmap.compress(Bitmap.CompressFormat.JPEG, 60, new FileOutputStream(head));
								if(isWriteSucessful){
									// The upload starts immediately. If finish is tapped before
									// its reply arrives, attach_id is still empty and the store is
									// created without a logo.
									uploadImg(head);
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void OnException(Exception ex) {
						}
					});
            		break;
            	case 1:
            		startCamera(new OnPictureIntentResultListener() {
						
						@Override
						public void onPictureIntentResult(Bitmap bitmap) {
							store_logo_imageview.setImageBitmap(bitmap);
							Bitmap afterBitmap = Utils.createZoomBitmap(bitmap);
							File head = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
							try {
								boolean isWriteSucessful = afterBitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(head));
								if(isWriteSucessful){
									uploadImg(head);
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void OnException(Exception ex) {
						}
					});
            		break;
            	default:
            		break;
            	}
            }
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case Constant.GOODSCLASSIFYDATA:
			// A null intent leaves the previous category in place. When data is present the id is
			// always overwritten, but the shown name changes only if the returned name is
			// non-empty.
			if (data != null) {
				gcategory_id = data.getStringExtra("category_id");
				gcategory_name = data.getStringExtra("gcategory_name");
				if (!TextUtils.isEmpty(gcategory_name))
					store_classify_textview.setText(gcategory_name);
            }
			break;
		default:
			break;
		}
	}
	
	private void goMainPage() {
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Returns 1 when name and category are both non-empty, otherwise 0 after a toast about the
	 * first missing one, with name checked before category. Bank card and identity number are
	 * optional. The price is saved into currentStore on every call, even when validation fails.
	 */
	public int checkUpStoreInfo(){
		int flag=0;
		store_name = store_name_textview.getText().toString();
		store_classify = store_classify_textview.getText().toString();
		identity_card_num = identity_card_editText.getText().toString();
		bank_card = store_bank_edittext.getText().toString();
		
		String basic_price = basic_price_et.getText().toString();
		// Stored as raw text with no numeric check, and later sent even when the door-to-door
		// switch is off.
		currentStore.setDoor_to_door_service_limit(basic_price);
		
		if(TextUtils.isEmpty(store_name)){
			ToastUtils.showLong(this, "店铺信息不能为空");
		}else if(TextUtils.isEmpty(store_classify)){
			ToastUtils.showLong(this, "店铺分类不能为空");
		}else{
			flag=1;
		}
		
		return flag;
		
	}
	
	/**
	 * Posts the captured form with the user's token pair, and owner_name is always empty. A reply
	 * status of 1 shows a success toast and continues in handleResult; any other status, or no
	 * status at all, shows the server's message instead.
	 */
	private void setStore() {
		String url = "https://www.shop-api.example/index.php?app=api&mod=Shop&act=create";
		RequestParams params = new RequestParams();
		params.put("store_name", store_name);
		params.put("owner_name", "");
		params.put("owner_card", bank_card);
		params.put("owner_id", identity_card_num);
		if (!StringUtils.isNullOrEmpty(attach_id)) {
			params.put("store_logo", attach_id);
		}
        params.put("allow_to_the_shop", currentStore.getAllow_to_the_shop());
        params.put("allow_door_to_door_service", currentStore.getAllow_door_to_door_service());
        params.put("door_to_door_service_limit", currentStore.getDoor_to_door_service_limit());
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        params.put("cate_id", gcategory_id);
        client.post(url, params, new AsyncHttpResponseHandler(){
			private int resultCode = -1;
	        private String msg = "";
			
	        @Override
	        public void onStart() { 
	        	super.onStart();
				showProgress("正在创建店铺...", false);
	        } 
			
	        @Override
	        public void onSuccess(String content) { 
	        	super.onSuccess(content);
	        	LogUtil.e(content);
	        	if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// getJsonString returns "" for a missing key, so these checks act as
						// presence tests; a key whose value is an empty string is treated the same
						// as a missing one.
						if (!"".equals(getJsonString(jsonObject, "message"))) {
							msg = jsonObject.getString("message");
						}
						// 后台返回的status为1时表示成功
						if (!"".equals(getJsonString(jsonObject, "status"))) {
							// getInt throws for a non-numeric status. The catch then sets
							// resultCode to -1 and no toast is shown.
							resultCode = jsonObject.getInt("status");
							if(resultCode==1){
								ToastUtils.showShort(SetStoreActivity.this, "创建成功");
								handleResult(resultCode);
							}else{
								ToastUtils.showShort(SetStoreActivity.this, msg);
							}
						}else{
							ToastUtils.showShort(SetStoreActivity.this, msg);
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// Progress is dismissed here rather than in onFinish. An empty reply skips parsing
				// and shows no toast, but still reaches this line.
				dismissProgress();
			}
	        
	        @Override
			public void onFinish() {
				super.onFinish();
			}
	        
	        @Override
	        public void onFailure(Throwable error, String content) { 
	        	super.onFailure(error, content);
				dismissProgress(); 
	        	showPromptToast( "您的手机网络不可用，请检查后再试"); 
	        } 
	    }); 
	}
	
	/**
	 * Returns the value as a string, or "" when the key is absent or cannot be read;
	 * JSONObject.getString coerces numbers, so {"status":1} gives "1".
	 */
	private String getJsonString(JSONObject json, String key){
		String s="";
		try {
			s = json.getString(key);
		} catch (JSONException e) {
		}
		return s;
	}

	/**
	 * Only a status of 1 continues to the store lookup; every other result ends here and the user
	 * stays on the form.
	 */
	private void handleResult(int result) {
		switch (result) {
		case 1:
			getMyMerchantsTask();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the user's stores with an empty category filter and saves the first entry's details
	 * through SettingLoader. onFinish always opens MainTabActivity with fromNewSet and closes this
	 * screen, whether the fetch succeeded, failed or returned a non-1 status.
	 */
	private void getMyMerchantsTask() {
		String url = "https://www.shop-api.example/index.php?app=api&mod=Shop&act=getUserStore";
		RequestParams params = new RequestParams();
		params.put("uid", SettingLoader.getUserId(this));
		params.put("category_id", "");
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
	    client.post(url, params, new AsyncHttpResponseHandler(){
			private int resultCode = -1;
			private String msg = "";
			
			@Override
			public void onStart() { 
				super.onStart();
				showProgress("正在设置店铺，请稍后...");
			}
			
			@Override
			public void onSuccess(String content) { 
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if(!TextUtils.isEmpty(content)){
					try{
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if(resultCode==1){
							JSONArray jsonarray = jsonObject.getJSONArray("data");
							StoreBean bean = new StoreBean();
							// With an empty or missing data array the settings are still written,
							// taking their values from an unparsed StoreBean.
							if(jsonarray!=null&&jsonarray.length()>0){
								JSONObject item = jsonarray.getJSONObject(0);
								bean.parserJson(item);
							}
							SettingLoader.setCurrentStoreId(SetStoreActivity.this, bean.getStore_id());
							SettingLoader.setCurrentStoreName(SetStoreActivity.this, bean.getStore_name());
							// Overwrites the user id that this same request sent as uid with the
							// one the server returned.
							SettingLoader.setUserId(SetStoreActivity.this, bean.getUid());
							SettingLoader.setUserName(SetStoreActivity.this, bean.getUname());
							SettingLoader.setCurretnStoreOwnerRoleId(SetStoreActivity.this, bean.getRoleid());
							SettingLoader.setCurrentPhone(SetStoreActivity.this, bean.getOwner_tel());
							SettingLoader.setCurrentStoreQrUrl(SetStoreActivity.this, bean.getQrcode_url());
							SettingLoader.setCurrentSotreQrImg(SetStoreActivity.this, bean.getQrcode_image());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}
	        }
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
	        	dismissProgress(); 
	        	showPromptToast( "数据加载失败，请检查后再试"); 
	        } 
	        
			@Override
			public void onFinish() { 
	        	super.onFinish();
				dismissProgress();
				Intent intent = new Intent(SetStoreActivity.this, MainTabActivity.class);
				intent.putExtra("fromNewSet", true);
				startActivity(intent);
				finish();
	        } 
	    });
	}
	
	/**
	 * Runs the blocking PostFile.post in doInBackground. onPostExecute runs back on the main
	 * thread, so it can update attach_id, image_url and the logo view.
	 */
	private void uploadImg(File file) {
		
		new AsyncTask<Void, Integer, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showProgress("正在设置头像，请稍后...", false);
					}
					
					@Override
					protected String doInBackground(Void... params) {
						Map<String, File> files = new HashMap<String, File>();
						files.put("store_logo",file);
						
						Map<String, String> map = new HashMap<String, String>(); 
						map.put("oauth_token",UserManager.getUserToken(getApplicationContext()));
						map.put("oauth_token_secret",UserManager.getUserTokenSecret(getApplicationContext()));
						
						return PostFile.post("https://www.shop-api.example/index.php?app=api&mod=Shop&act=uploadPhoto", map, files);  
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						dismissProgress();
	        			LogUtil.e("upload " + result);
	        			if (!TextUtils.isEmpty(result)) {
	        				try {
	        					JSONObject json = new JSONObject(result);
	        					if (json != null) {
	        						// The reply may hold attach_id and image_url either under data
	        						// or at the top level; both shapes are accepted.
	        						if (json.has("data")) {
	        							json = json.getJSONObject("data");
	        						}
	        						// If attach_id is missing, getString throws before image_url
	        						// is read, so both keep their previous values and
	        						// displayHeader is skipped.
	        						attach_id =  json.getString("attach_id");
	        						image_url = json.getString("image_url");
	        					}
	        					displayHeader(image_url);
	        				} catch (JSONException e) {
	        					e.printStackTrace();
	        				}
	        			}
					}
		}.execute();
	}
	
	/**
	 * Replaces the local bitmap with the server's copy, loaded through AQuery at a target width of
	 * 60 dp converted by Utils.dip2px.
	 */
	private void displayHeader(String headUrl){
		ImageOptions options = new ImageOptions();
		options.targetWidth = Utils.dip2px(this, 60);
		mAQuery.id(store_logo_imageview).image(headUrl, options);
	}

	@Override
	public void OnChanged(int id, boolean checkState) {
		switch (id) {
		case R.id.btn_consume: 
			currentStore.setAllow_to_the_shop(checkState?"1":"0");
			break;
		case R.id.btn_visit: 
			currentStore.setAllow_door_to_door_service(checkState?"1":"0");
			if (checkState) {
				mSendPrice.setVisibility(View.VISIBLE);
				mDivider.setVisibility(View.VISIBLE);
			} else {
				mSendPrice.setVisibility(View.GONE);
				mDivider.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	

}
