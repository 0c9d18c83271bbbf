/*
 * Shows one product's name, validity period, price, logo and QR image, plus its store's name, and
 * lets the user phone the store owner. It first fills the screen from the GoodsBean passed in the
 * intent, then posts getGoodsDetail with that bean's goods_id and fills the screen again from the
 * reply. Both paths go through setDataForVoucher. The owner phone number comes only from the
 * reply's store_info, so the call button works only after a successful fetch.
 */
package com.dornelio.fasttao.ui.store;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView topbar_title_TextView;
	private EditText add_classify_edittext;
	private ImageView common_right_imageview;
	/**
	 * Stays empty when the intent carries no bean, and the detail request is then sent with an
	 * empty goods_id.
	 */
	private String goods_id = "";
	private TextView voucher_title_tv, store_name_tv;
	private TextView effective_date_tv,
			voucher_price_tv;
	private GoodsBean goodsBean;
	private ImageView chat_imageview,call_you_iv;
	private AQuery mAQuery = null;
	/**
	 * Set only from the fetched StoreBean. Until then, the call button shows a toast instead of
	 * dialing.
	 */
	private String owner_tel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsdetails);
		initView();
		mAQuery = new AQuery(this);
		setOnClikListener();
		goodsBean = (GoodsBean) getIntent().getSerializableExtra(
				"intentGoodsBean");
		// Passing null for the store leaves the store name and phone untouched until the server
		// reply arrives.
		if (goodsBean != null) {
			goods_id = goodsBean.getGoods_id();
		}
		if (goodsBean != null) {
			setDataForVoucher(goodsBean, null);
		}
		// Runs even without an intent bean, so the screen can still be filled from the server.
		getGoodsDetailTask();
	}

	private void initView() {
		common_right_imageview = (ImageView) findViewById(R.id.common_right_imageview);
		common_right_imageview.setBackgroundResource(R.drawable.icon_searchs);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.goods_detail);
		add_classify_edittext = (EditText) findViewById(R.id.add_classify_edittext);
		// 优惠券
		voucher_title_tv = (TextView) findViewById(R.id.voucher_title_tv);
		effective_date_tv = (TextView) findViewById(R.id.effective_date_tv);
		voucher_price_tv = (TextView) findViewById(R.id.voucher_price_tv);
		store_name_tv = (TextView) findViewById(R.id.store_name_tv);
	}

	private void initView(GoodsBean goodsBean) {
		mAQuery.id(R.id.goodlogo_imageView).image(goodsBean
				.getGoods_logo_url());
		common_right_imageview = (ImageView) findViewById(R.id.common_right_imageview);
		common_right_imageview.setBackgroundResource(R.drawable.icon_searchs);
		common_right_imageview.setVisibility(View.GONE);
		topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
		topbar_title_TextView.setText(R.string.goods_detail);
		add_classify_edittext = (EditText) findViewById(R.id.add_classify_edittext);
		// 优惠券
		voucher_title_tv = (TextView) findViewById(R.id.voucher_title_tv);
		effective_date_tv = (TextView) findViewById(R.id.effective_date_tv);
		voucher_price_tv = (TextView) findViewById(R.id.voucher_price_tv);
		store_name_tv = (TextView) findViewById(R.id.store_name_tv);
	}

	private void setOnClikListener() {
		common_right_imageview.setOnClickListener(this);
		// call_you_iv  chat_imageview
		findViewById(R.id.call_you_iv).setOnClickListener(this);
		findViewById(R.id.chat_imageview).setOnClickListener(this);
	}

	public void backEvent(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_you_iv:
			// Dials only when a number is known; otherwise shows a toast.
			if(!TextUtils.isEmpty(owner_tel)){
				callYourTel(owner_tel);
			}else{
				ToastUtils.showLong(this, "暂无电话");
			}
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.common_right_textview:
			String addCotent = add_classify_edittext.getText().toString();
			TextUtils.isEmpty(addCotent);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void getGoodsDetailTask() {
		String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Shop&act=getGoodsDetail";
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("oauth_token",
				UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));

		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private GoodsBean goodbean;
			private StoreBean starebean;
			private int resultCode = -1;
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				// 成功处理
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						// On status 1, data becomes the GoodsBean. Its optional store_info object
						// becomes the StoreBean, which stays null when that key is missing.
						if (resultCode == 1) {
							Gson gson = new Gson();
							JSONObject subjsonObject = jsonObject
									.getJSONObject("data");
							goodbean = gson.fromJson(subjsonObject.toString(),
									GoodsBean.class);
							if (subjsonObject.has("store_info")) {
								JSONObject subsubjsonObject = subjsonObject
										.getJSONObject("store_info");
								starebean = gson.fromJson(
										subsubjsonObject.toString(),
										StoreBean.class);
							}
						}
					} catch (JSONException e) {
						// A malformed reply is treated like an empty one, so onFinish shows msg,
						// which this handler never sets.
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
				// Status 0 shows a fixed failure toast, status 1 refreshes the screen, and any
				// other code shows msg.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(GoodsDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(GoodsDetailActivity.this, "预览失败");
					break;
				case 1:// 如果返回加载
					setDataForVoucher(goodbean,starebean);
					break;

				default:
					ToastUtils.showShort(GoodsDetailActivity.this, msg);
					break;
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setDataForVoucher(GoodsBean goodbean, StoreBean starebean) {
		if (goodbean != null) {
			voucher_title_tv.setText(goodbean.goods_name);
			// Both times at zero means no validity period, so the date line is hidden. Otherwise
			// each time is converted by Utils.SecondToData and shown as start : end.
			if (goodbean.getStart_time() == 0 && goodbean.getEnd_time() == 0) {
				effective_date_tv.setVisibility(View.GONE);
			} else {
				effective_date_tv.setText("有效期："
						+ Utils.SecondToData(goodbean.getStart_time())
						+ " : "
						+ Utils.SecondToData(goodbean.getEnd_time()));
			}
			voucher_price_tv.setText(goodbean.price);
			// Loads the logo, with default_image as the fallback drawable.
			mAQuery.id(R.id.goods_logo_imageview).image(
					goodbean.goods_logo_url, true, true, 0,
					R.drawable.default_image);
			mAQuery.id(R.id.store_qrcode_image).image(goodbean.qrcode_image);
		}
		if (starebean != null) {
			store_name_tv.setText(starebean.getStore_name());
			// Only a server-supplied StoreBean reaches this point, since onCreate passes null.
			owner_tel = starebean.owner_tel;
		}
	}

	public void callYourTel(String num) {
		// ACTION_CALL dials straight away without showing the dialer, and the app needs the
		// CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		startActivity(intent);
	}

	/**
	 * 上传图片
	 */
	private void uploadImg(final File file) {
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Map<String, File> files = new HashMap<String, File>();
				files.put("store_logo", file);
				Map<String, String> map = new HashMap<String, String>();

				map.put("oauth_token",
						UserManager.getUserToken(getApplicationContext()));
				map.put("oauth_token_secret",
						UserManager.getUserTokenSecret(getApplicationContext()));
				return PostFile.post("https://www.shop-api.example/index.php?app=api"
						+ "&mod=Shop&act=uploadPhoto", map, files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json != null) {
							if (json.has("data")) {
								json = json.getJSONObject("data");
							}
							json.getString("attach_id");
							json.getString("image_url");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.execute();
	}
}
