/*
 * Shows one store's profile and lets its owner edit it. On creation the screen takes a StoreBean
 * from the intent, wires up the views, then fetches the full details by POST and draws them with
 * updateUI when the request finishes. Each editable row first checks the role id, then opens a
 * sub-activity with its own request code. onActivityResult writes the returned value into
 * currentStore, sends the whole store back with updateStroe, and redraws. Toggles update both the
 * local SettingLoader flags and the store fields, while an avatar change goes pick, compress,
 * upload, then updateStroe. The change flag records any successful save and is handed back to the
 * caller on exit.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.KuaiLocation;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.customer.AddCustomerLinkActivity;
import com.dornelio.fasttao.ui.store.WebViewActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that all row taps go through the single onClick and all
 * toggle flips through the single OnChanged, each dispatched by view id.
 */
public class StoreDataActivity extends BaseActivity implements View.OnClickListener, SlipButton.OnChangedListener{
	
	
	/**
	 * The one mutable model for the screen: first read from the intent, then filled by parserJson,
	 * then changed by every edit; updateStroe always sends all of its fields, so each edit resends
	 * the whole profile.
	 */
	private StoreBean currentStore;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so they must
	 * stay distinct.
	 */
	private static final int ID_STORE_NAME = 1;
	private static final int ID_CATEGORY_NAME = 2;
	private static final int ID_TEL = 3;
	private static final int ID_SHOP_TIME = 4;
	private static final int ID_SHOP_ADD = 5;
	private static final int ID_DES = 6;
	private static final int ID_DOOR_SERVICE_LIMIT = 7;
	
	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private LinearLayout mRightLayout = null;
	
	private LinearLayout layout_avatar;
	private ImageView store_avatar;
	private LinearLayout layout_rcode;
	private LinearLayout layout_store_name;
	private LinearLayout layout_store_category;
	private LinearLayout layout_tel;
	private LinearLayout mSetTimeLayout = null;
	private LinearLayout mSetAddressLayout = null;
	private LinearLayout layout_store_des;
	private TextView text_detail;
	
	private SlipButton btn_pay;
	private SlipButton btn_consume;
	private SlipButton btn_visit = null;
	/**
	 * Row holding the door-to-door minimum price; it is visible only while door-to-door service is
	 * enabled.
	 */
	private LinearLayout mSendPrice = null;
	private View mDivider = null;
	private SlipButton btn_select_time;
	private SlipButton btn_select_employee;
	
	private AQuery mAQuery = null;
	
	protected File currentFile;
	
	/**
	 * Set to true after a successful store update or logo upload and never reset; returned as the
	 * "change" extra so the caller can tell whether anything was saved.
	 */
	protected boolean change = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_data);
		// Precondition: the caller must put a StoreBean under "currentstore", because every
		// handler below dereferences currentStore.
		currentStore = getIntent().getParcelableExtra("currentstore");
		
		mAQuery = new AQuery(this);
		
		// Views are bound before the fetch starts because the fetch's onFinish calls updateUI,
		// which writes into them.
		initView();
		getStoreDetail();
	}
	
	/**
	 * 
	* @Title: getStoreDetail 
	* @Description: 获取店铺信息

	* @return void
	 */
	private void getStoreDetail(){
		// The store is identified by the store id kept in SettingLoader, not by the id inside
		// currentStore.
		String baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=getStoreDetail";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
			
			// msg is never read in the shown code; resultCode only records the outcome of parsing.
			private int  resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				// Paired with dismissProgress in onFinish, and in onFailure as well.
				showProgress("正在加载数据,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : "  + content);
				if (!StringUtils.isNull(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only status 1 with a "data" object is merged into currentStore; any
						// other status keeps the values that came with the intent.
						resultCode = jsonObject.getInt("status");
						if (1 == resultCode
								&& jsonObject.has("data")) {
							jsonObject = jsonObject.getJSONObject("data");
							if (null != jsonObject) {
								//拿到数据源
								currentStore.parserJson(jsonObject);
							}
						}
					} catch (JSONException e) {
						// A malformed body is logged and otherwise ignored, so the screen falls
						// back to the intent's data.
						resultCode = -1;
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
				showPromptToast("您的手机网络不可 用，请检查后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Draws whatever currentStore holds at this point: the server data after a good
				// response, or the intent's data otherwise.
				updateUI();
			}
			
		});
	}
	
	private void initView(){
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("店铺资料");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setText("预览");
		
		layout_avatar = (LinearLayout) findViewById(R.id.layout_avatar);
		store_avatar = (ImageView) findViewById(R.id.store_avatar);
		
		layout_store_name = (LinearLayout) findViewById(R.id.layout_store_name);
		layout_store_category = (LinearLayout) findViewById(R.id.layout_store_category);
		layout_rcode = (LinearLayout) findViewById(R.id.layout_rcode);
		
		// Toggles are cleared here and then seeded below from locally cached settings; updateUI
		// later replaces every toggle with the server's values.
		btn_pay = (SlipButton) findViewById(R.id.btn_pay);
		btn_pay.setCheck(false);
		btn_consume = (SlipButton) findViewById(R.id.btn_consume);
		btn_consume.setCheck(false);
		btn_visit = (SlipButton) findViewById(R.id.btn_visit);
		btn_visit.setCheck(false);
		mSendPrice = (LinearLayout) findViewById(R.id.send_price_layout);
		mDivider = findViewById(R.id.divider_view);
		btn_select_time = (SlipButton) findViewById(R.id.btn_select_time);
		btn_select_time.setCheck(false);
		btn_select_employee = (SlipButton) findViewById(R.id.btn_select_employee);
		btn_select_employee.setCheck(false);
		
		layout_tel = (LinearLayout) findViewById(R.id.layout_tel);
		mSetTimeLayout = (LinearLayout)findViewById(R.id.store_data_time_layout);
		mSetAddressLayout = (LinearLayout)findViewById(R.id.store_data_address_layout);
		layout_store_des = (LinearLayout) findViewById(R.id.layout_store_des);
		text_detail = (TextView) findViewById(R.id.text_detail);
		
		// Only these three toggles have local caches; select-time and select-employee stay off
		// until updateUI runs.
		btn_pay.setCheck(SettingLoader.isPayOnLine(this));
		btn_consume.setCheck(SettingLoader.isConsume(this));
		btn_visit.setCheck(SettingLoader.isServiceToShop(this));
		setListener();
	}
	
	/**
	 * Route every tappable row to onClick and every SlipButton to OnChanged; text_detail is
	 * registered too, so tapping the description text itself also opens its editor.
	 */
	private void setListener(){
		store_avatar.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		layout_avatar.setOnClickListener(this);
		mSetTimeLayout.setOnClickListener(this);
		mSetAddressLayout.setOnClickListener(this);
		layout_store_des.setOnClickListener(this);
		layout_rcode.setOnClickListener(this);
		btn_pay.setOnChangedListener(this);
		btn_consume.setOnChangedListener(this);
		btn_visit.setOnChangedListener(this);
		mSendPrice.setOnClickListener(this);
		btn_select_time.setOnChangedListener(this);
		btn_select_employee.setOnChangedListener(this);
		layout_store_name.setOnClickListener(this);
		layout_store_category.setOnClickListener(this);
		layout_tel.setOnClickListener(this);
		text_detail.setOnClickListener(this);
	}
	
	/**
	* @Title: updateUI 
	* @Description: 用店铺数据刷新界面

	* @return void
	 */
	private void updateUI(){
		// Caches the owner's phone number in settings on each redraw.
		SettingLoader.setCurrentPhone(this, currentStore.getOwner_tel());
		//更新头像
		displayHeader();
		((TextView) layout_store_name.getChildAt(1)).setText(currentStore.getStore_name());
		((TextView) layout_store_category.getChildAt(1)).setText(StringUtils.isNullOrEmpty(currentStore.getCategory_name()) ? "" : currentStore.getCategory_name());
		((TextView) mSendPrice.getChildAt(1)).setText(currentStore.getAllow_door_to_door_service());
		
		// Any value other than "0" counts as enabled, including null: null gives !"0".equals(null)
		// = true, so the toggle shows checked.
		btn_pay.setCheck(!"0".equals(currentStore.getAllow_online_payment()));
		btn_consume.setCheck(!"0".equals(currentStore.getAllow_to_the_shop()));
		// The minimum-price row is hidden when door-to-door service is "0" and shown for any other
		// value.
		if ("0".equals(currentStore.getAllow_door_to_door_service())){
			mSendPrice.setVisibility(View.GONE);
			btn_visit.setCheck(false);
		}else{
			btn_visit.setCheck(true);
			mSendPrice.setVisibility(View.VISIBLE);
		}
		
		
		((TextView) mSendPrice.getChildAt(1)).setText(currentStore.getDoor_to_door_service_limit());
		// Same rule as above: only the exact string "0" turns the toggle off.
		if ("0".equals(currentStore.getAllow_select_time())){
			btn_select_time.setCheck(false);
		}else{
			btn_select_time.setCheck(true);
		}
		
		if ("0".equals(currentStore.getAllow_select_employee())){
			btn_select_employee.setCheck(false);
		}else{
			btn_select_employee.setCheck(true);
		}
		((TextView) layout_tel.getChildAt(1)).setText(StringUtils.isNullOrEmpty(currentStore.getStore_tel()) ? "" : currentStore.getStore_tel());
		// Hours are shown only when both times are non-null, as open~close, for example "09:00"
		// and "21:00" give "09:00~21:00"; an empty open time gives "~21:00".
		if(currentStore.getOpen_time() != null && currentStore.getClosed_time() != null){
			((TextView) mSetTimeLayout.getChildAt(1))
			.setText( (StringUtils.isNullOrEmpty(currentStore.getOpen_time()) ? "" : currentStore.getOpen_time())
					+"~"+(StringUtils.isNullOrEmpty(currentStore.getClosed_time()) ? "" : currentStore.getClosed_time()));
		}
		
		((TextView) mSetAddressLayout.getChildAt(1)).setText(currentStore.getAddress());
		text_detail.setText(StringUtils.isNullOrEmpty(currentStore.getDescription()) ? "" : currentStore.getDescription());
	}
	
	/**
	* @Title: displayHeader 
	* @Description: 显示店铺头像
	* @return void
	 */
	private void displayHeader(){
		ImageOptions options = new ImageOptions();
		// The logo is requested at a target width of 60dp converted to pixels, so AQuery can scale
		// the image down for the avatar view.
		options.targetWidth = Utils.dip2px(this, 60);
		mAQuery.id(store_avatar).image(currentStore.getStore_logo(), options);
	}

	@Override
	public void onBackPressed() {
		// Hands back uid, storeid and the change flag with RESULT_OK, the same extras as the
		// title-bar back button.
		Intent intent = new Intent();
		intent.putExtra("uid", currentStore.getUid());
		intent.putExtra("storeid", currentStore.getStore_id());
		intent.putExtra("change", change);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Every edit case first checks the role id: "0" means no edit permission, so a toast is
		// shown and nothing opens. Only QR sharing and preview skip this check.
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			Intent intent = new Intent();
			intent.putExtra("uid", currentStore.getUid());
			intent.putExtra("storeid", currentStore.getStore_id());
			intent.putExtra("change", change);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.layout_avatar:
		case R.id.store_avatar:
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			ShowPickDialog();
			break;
		case R.id.layout_store_name://店铺名称。
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			// StoreDataSetActivity is a generic editor set up by title, isNumber, optional lines
			// and the current value in "data"; it returns the new value in the "data" extra.
			intent = new Intent(this, StoreDataSetActivity.class);
			intent.putExtra("title", "更改店铺名称");
			intent.putExtra("isNumber", false);
			intent.putExtra("data", currentStore.getStore_name());
			startActivityForResult(intent, ID_STORE_NAME);
			break;
		case R.id.layout_store_category://分类选择
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			intent = new Intent(this, StoreCategoryActivity.class);
			// The category picker returns "category_id" and "gcategory_name", both read under
			// ID_CATEGORY_NAME.
			intent.putExtra("getGoodClassify", 1);
			intent.putExtra("from", true);
			startActivityForResult(intent, ID_CATEGORY_NAME);
			break;
		case R.id.layout_rcode://二维码分享
			// QR sharing needs no edit permission; shareText fills share_store_text with the store
			// name and QR URL.
			intent = new Intent(this, AddCustomerLinkActivity.class);
			intent.putExtra("title", "店铺二维码");
			intent.putExtra("shareTitle", currentStore.getStore_name());
			intent.putExtra("qrUrl", currentStore.getQrcode_url());
			intent.putExtra("qrImage", currentStore.getQrcode_image());
			intent.putExtra("avatar", currentStore.getStore_logo());
			intent.putExtra("shareurl", currentStore.getStore_logo());
			intent.putExtra("shareText", String.format(getString(R.string.share_store_text), currentStore.getStore_name(), currentStore.getQrcode_url()));
			
			startActivity(intent);
			break;
		case R.id.layout_tel://电话号码。
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			intent = new Intent(this, StoreDataSetActivity.class);
			intent.putExtra("title", "更改电话");
			intent.putExtra("isNumber", true);
			intent.putExtra("data", currentStore.getStore_tel());
			startActivityForResult(intent, ID_TEL);
			break;
		case R.id.store_data_time_layout:
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			intent = new Intent(this, ShopTimeSetting.class);
			intent.putExtra("opentime", currentStore.getOpen_time());
			intent.putExtra("closetime", currentStore.getClosed_time());
			startActivityForResult(intent, ID_SHOP_TIME);
			break;
		case R.id.send_price_layout:
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			intent = new Intent(this, StoreDataSetActivity.class);
			intent.putExtra("title", "更改起送价");
			intent.putExtra("isNumber", true);
			// lines=1 and isNumber=true make the price editor a single numeric line.
			intent.putExtra("lines", 1);
			intent.putExtra("data", currentStore.getDoor_to_door_service_limit());
			startActivityForResult(intent, ID_DOOR_SERVICE_LIMIT);
			break;
		case R.id.store_data_address_layout:
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			// The address editor receives the whole stored location and returns a KuaiLocation
			// under "location", plus "lat"/"lng" when it has coordinates.
			intent = new Intent(this, StoreAddressSetting.class);
			intent.putExtra("provinceId", currentStore.getProvinceId());
			intent.putExtra("province", currentStore.getProvince());
			intent.putExtra("cityId", currentStore.getCityId());
			intent.putExtra("city", currentStore.getCity());
			intent.putExtra("areaId", currentStore.getAreaId());
			intent.putExtra("area", currentStore.getArea());
			intent.putExtra("address", currentStore.getAddress());
			intent.putExtra("com_name", currentStore.getCom_name());
			intent.putExtra("com_id", currentStore.getCom_Id());
			intent.putExtra("district", currentStore.getDistrict());
			intent.putExtra("building", currentStore.getBuilding());
			intent.putExtra("floor", currentStore.getFloor());
			startActivityForResult(intent, ID_SHOP_ADD);
			break;
		case R.id.layout_store_des://店铺详细描述
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			intent = new Intent(this, StoreDataSetActivity.class);
			intent.putExtra("title", "详细资料");
			intent.putExtra("isNumber", false);
			// The description editor opens with four lines; the text_detail case below opens the
			// same editor.
			intent.putExtra("lines", 4);
			intent.putExtra("data", currentStore.getDescription());
			startActivityForResult(intent, ID_DES);
			break;
		case R.id.text_detail://店铺详细描述
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				return;
			}
			intent = new Intent(this, StoreDataSetActivity.class);
			intent.putExtra("title", "详细资料");
			intent.putExtra("isNumber", false);
			intent.putExtra("lines", 4);
			intent.putExtra("data", currentStore.getDescription());
			startActivityForResult(intent, ID_DES);
			break;
		case R.id.title_bar_right_layout:
			preview();
			break;
		default:
			break;
		}
	}
	
	/**
	* @Title: preview 
	* @Description: 预览效果

	* @return void
	 */
	private void preview(){
		Intent intent = new Intent(this, WebViewActivity.class);
		// The preview page path is built by filling in the current store id from SettingLoader.
		String url = String.format("http://www.shop.example/store_%s.html", SettingLoader.getCurrentStoreId(this));
		intent.putExtra("url", url);
		intent.putExtra("title", "店铺详情");
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled editor or a missing result intent leaves currentStore unchanged.
		if(RESULT_OK == resultCode && data != null){
			switch (requestCode) {
			case ID_STORE_NAME:
				// Every case follows the same order: change the model, push the whole store,
				// redraw. The screen shows the new value at once and is not rolled back if the
				// server rejects it.
				currentStore.setStore_name(data.getStringExtra("data"));
				updateStroe();
				updateUI();
				break;
			case ID_CATEGORY_NAME:
				String category_id = data.getStringExtra("category_id");
				String category_name = data.getStringExtra("gcategory_name");
				currentStore.setCategory_id(category_id);
				currentStore.setCategory_name(category_name);
				updateStroe();
				updateUI();
				break;
			case ID_TEL:
				currentStore.setStore_tel(data.getStringExtra("data"));
				updateStroe();
				updateUI();
				break;
			case ID_SHOP_ADD:
				// The location extra is dereferenced without a check, so the address editor must
				// always return it with RESULT_OK.
				KuaiLocation location = data.getParcelableExtra("location");
				currentStore.setProvinceId(location.getProvinceId());
				currentStore.setProvince(location.getProvince());
				currentStore.setCityId(location.getCityId());
				currentStore.setCity(location.getCity());
				currentStore.setAreaId(location.getAreaId());
				currentStore.setArea(location.getArea());
				currentStore.setAddress(location.getDetailAdd());
				currentStore.setCom_Id(location.getCom_id());
				currentStore.setCom_name(location.getCom_name());
				currentStore.setDistrict(location.getDistrict());
				currentStore.setBuilding(location.getBuilding());
				currentStore.setFloor(location.getFloor());
				// Coordinates are replaced only when "lat" is present; otherwise the previous
				// lat/lng are kept and sent again.
				if (data.getStringExtra("lat") != null) {
					currentStore.setLatLng(data.getStringExtra("lat"), data.getStringExtra("lng"));
				}
				updateStroe();
				updateUI();
				break;
			case ID_SHOP_TIME:
				currentStore.setOpen_time(data.getStringExtra("open_time"));
				currentStore.setClosed_time(data.getStringExtra("close_time"));
				updateStroe();
				updateUI();
				break;
			case ID_DES:
				currentStore.setDescription(data.getStringExtra("data"));
				updateStroe();
				updateUI();
				break;
			case ID_DOOR_SERVICE_LIMIT:
				currentStore.setDoor_to_door_service_limit(data.getStringExtra("data"));
				updateStroe();
				updateUI();
				break;
			default:
				break;
			}
		}
	}
	
	//*****************拍照相关操作 */
		public void ShowPickDialog() {
			String shareDialogTitle = getString(R.string.select_get_pic_mode);
			// The selected index maps to the order of select_pic_mode_array: 0 calls startPicture,
			// 1 calls startCamera.
			MMAlert.showAlert(this, shareDialogTitle,getResources().getStringArray(R.array.select_pic_mode_array), null, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						startPicture(new OnPictureIntentResultListener() {
							@Override
							public void onPictureIntentResult(Bitmap bitmap) {
								// Shows the chosen image at once, scales it with createZoomBitmap,
								// writes it as JPEG quality 90 to a cache file named by the
								// current milliseconds, and uploads only if compress reports
								// success.
								store_avatar.setImageBitmap(bitmap);
								Bitmap fit =  Utils.createZoomBitmap(bitmap);
								File head = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
								try {
									boolean isSuccess = fit.compress(
											Bitmap.CompressFormat.JPEG, 90,
											new FileOutputStream(head));
									if(isSuccess){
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
								store_avatar.setImageBitmap(bitmap);
								Bitmap fit =  Utils.createZoomBitmap(bitmap);
								File head = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
								try {
									// The camera path is identical except that it uses JPEG
									// quality 100.
									boolean isSuccess = fit.compress(
											Bitmap.CompressFormat.JPEG, 100,
											new FileOutputStream(head));
									if(isSuccess){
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

		private void uploadImg(final File file) {
			// PostFile.post runs in doInBackground, off the main thread; onPreExecute and
			// onPostExecute run on the main thread, so the progress dialog and the views are
			// touched only there.
			new AsyncTask<Void, Integer, String>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress("正在设置头像，请稍后...", false);
				}

				@Override
				protected String doInBackground(Void... params) {
					Map<String, File> files = new HashMap<String, File>();
					// The image is sent as the multipart field "store_logo", with the token pair
					// as plain fields.
					files.put("store_logo", file);
					Map<String, String> map = new HashMap<String, String>();
					map.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
					map.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
					return PostFile.post("https://www.shop.example/index.php?app=api&mod=Shop&act=uploadPhoto", map, files);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					dismissProgress();
					LogUtil.e("result " + result);
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							// A non-1 status shows the server's msg and stops; the model keeps its
							// old logo even though the view already shows the new image.
							if (json.getInt("status") != 1) {
								showPromptToast(json.optString("msg"));
								return;
							}
							change = true;
							
							if (json != null) {
								// Reads the "data" object if present, else the top level; a
								// missing attach_id or image_url throws JSONException and no logo
								// field is updated.
								if(json.has("data")){
									json = json.getJSONObject("data");
								}
								String attach_id = json.getString("attach_id");
								String image_url = json.getString("image_url");
								currentStore.setStore_logo(image_url);
								currentStore.setStore_logo_id(attach_id);
							}
							// The upload only stores the file; updateStroe then sends the new
							// attach id as store_logo so the store points to it.
							displayHeader();
							updateStroe();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
		
		/**
		* @Title: updateStroe 
		* @Description: 更新店铺状态

		* @return void
		 */
		public void updateStroe(){
			// Sends every field of currentStore whatever changed; store_logo goes as the
			// attachment id, not the image URL.
			String baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=updateStore";
			RequestParams params = new RequestParams();
			params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
			params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
			params.put("store_id", SettingLoader.getCurrentStoreId(this));
			params.put("store_name", currentStore.getStore_name());
			params.put("store_logo", currentStore.getStore_logo_id());
			params.put("category_id", currentStore.getCategory_id());
			params.put("category_name", currentStore.getCategory_name());
			params.put("description", currentStore.getDescription());
			params.put("address", currentStore.getAddress());
			params.put("store_tel", currentStore.getStore_tel());
			params.put("open_time", currentStore.getOpen_time());
			params.put("closed_time", currentStore.getClosed_time());
			params.put("allow_online_payment", currentStore.getAllow_online_payment());
			params.put("allow_to_the_shop"	, currentStore.getAllow_to_the_shop());
			params.put("allow_door_to_door_service", currentStore.getAllow_door_to_door_service());
			params.put("door_to_door_service_limit", currentStore.getDoor_to_door_service_limit());
			params.put("allow_select_time", currentStore.getAllow_select_time());
			params.put("allow_select_employee", currentStore.getAllow_select_employee());
			params.put("lat", currentStore.getLat());
			params.put("lng", currentStore.getLng());
			params.put("community", currentStore.getCom_Id());
			params.put("com_name", currentStore.getCom_name());
			params.put("province", currentStore.getProvinceId());
			params.put("province_name", currentStore.getProvince());
			params.put("city", currentStore.getCityId());
			params.put("city_name", currentStore.getCity());
			params.put("area", currentStore.getAreaId());
			params.put("area_name", currentStore.getArea());
			params.put("district", currentStore.getDistrict());
			params.put("building", currentStore.getBuilding());
			params.put("floor", currentStore.getFloor());
			client.post(baseURL, params, new AsyncHttpResponseHandler(){
				
				private int  resultCode = -1;
				
				@Override
				public void onStart() {
					super.onStart();
					showProgress("正在更新店铺状态...");
				}
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					LogUtil.e(content);
					if(!TextUtils.isEmpty(content)){
						try {
							JSONObject json = new JSONObject(content);
							resultCode = json.getInt("status");
							// change becomes true only on status 1; other statuses and parse
							// errors leave it as it was.
							if(resultCode == 1){
								change = true;
							}
							
						} catch (JSONException e) {
							resultCode = -1;
							e.printStackTrace();
						}
					}
					// Progress is dismissed here on success and in onFailure on error; onFinish
					// does nothing more.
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
					showPromptToast("您的手机网络不可 用，请检查后再试");
				}
				
			});
		}

		@Override
		public void OnChanged(int id, boolean isChecked) {
			// Without permission, updateUI redraws the toggles from the unchanged model, which
			// flips the user's change back.
			if ("0".equals(currentStore.getRoleid())){
				ToastUtils.showShort(this, "对不起，您还没有修改店铺资料的权限。");
				updateUI();
				return;
			}
			switch (id) {
			case R.id.btn_consume:
				// Each toggle writes its local cache, mirrors itself into the model as "1"/"0",
				// then pushes the store; the local cache stays changed even if the server call
				// fails.
				SettingLoader.setConsume(this, isChecked);
				currentStore.setAllow_to_the_shop(isChecked ? "1" : "0");
				updateStroe();
				break;
			case R.id.btn_pay:
				SettingLoader.setPayOnLine(this, isChecked);
				currentStore.setAllow_online_payment(isChecked ? "1" : "0");
				updateStroe();
				break;
			case R.id.btn_visit:
				SettingLoader.setServiceToShop(this, isChecked);
				currentStore.setAllow_door_to_door_service(isChecked ? "1" : "0");
				// The divider is shown and hidden together with the minimum-price row.
				if(isChecked){
					mSendPrice.setVisibility(View.VISIBLE);
					mDivider.setVisibility(View.VISIBLE);
				}else{
					mSendPrice.setVisibility(View.GONE);
					mDivider.setVisibility(View.GONE);
				}
				updateStroe();
				break;
			case R.id.btn_select_time:
				SettingLoader.setSelectTime(this, isChecked);
				currentStore.setAllow_select_time(isChecked ? "1" : "0");
				updateStroe();
				break;
			case R.id.btn_select_employee:
				SettingLoader.setSelectEmployee(this, isChecked);
				currentStore.setAllow_select_employee(isChecked ? "1" : "0");
				updateStroe();
				break;
			default:
				break;
			}
		}
	
}
