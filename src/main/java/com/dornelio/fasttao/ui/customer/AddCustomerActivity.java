/*
 * Shows the ways to add a customer. Most option rows open another activity directly, but the QR
 * row first fetches the current user's profile from the server. initView binds the title bar and
 * the option rows and then calls setListener, so every click is routed to this activity's onClick.
 * The link option builds its share text from stored store and user settings. The QR option posts
 * the user id and token pair and, when the response has status 1, passes the profile's avatar,
 * name and QR data on to MyQrCodeActivity.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.KuaitaoUser;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackLayout = null;
	private LinearLayout mRightLayout = null;
	private TextView mTitleContent = null;
	private TextView mRight = null;

	private LinearLayout layout_search;

	private LinearLayout mNearbyCustomer = null;
	private LinearLayout mAddCustomerMobile = null;
	private LinearLayout mAddCustomerQr = null;
	private LinearLayout mAddCustomerLink = null;
	private LinearLayout mAddCustomerSocial = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_customer);
		initView();

	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitleContent = (TextView) findViewById(R.id.topbar_title_TextView);
		mRight = (TextView) findViewById(R.id.common_right_textview);
		// The right-hand text is hidden, yet mRightLayout still gets a listener; its clicks match
		// no case in onClick and fall to the default branch.
		mRight.setVisibility(View.GONE);
		mTitleContent.setText("添加客户");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		mNearbyCustomer = (LinearLayout) findViewById(R.id.nearby_customer_layout);
		mAddCustomerMobile = (LinearLayout) findViewById(R.id.add_customer_from_mobile_layout);
		mAddCustomerQr = (LinearLayout) findViewById(R.id.add_customer_qr_layout);
		mAddCustomerLink = (LinearLayout) findViewById(R.id.add_customer_link_layout);
		mAddCustomerSocial = (LinearLayout) findViewById(R.id.add_customer_social_layout);
		// setListener dereferences every field bound above, so it has to run after all of the
		// findViewById calls.
		setListener();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		mNearbyCustomer.setOnClickListener(this);
		mAddCustomerMobile.setOnClickListener(this);
		mAddCustomerQr.setOnClickListener(this);
		mAddCustomerLink.setOnClickListener(this);
		mAddCustomerSocial.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search:
			Intent search = new Intent(this, SearchPeopleActivity.class);
			startActivity(search);
			break;
		case R.id.nearby_customer_layout:
			Intent nearby = new Intent(this, NearbyPeopleActivity.class);
			startActivity(nearby);
			break;
		case R.id.add_customer_social_layout:
			Intent social = new Intent(this, AddCustomerSocialAccount.class);
			startActivity(social);
			break;
		case R.id.add_customer_from_mobile_layout:
			Intent mobile = new Intent(this, AddCustomerMobileActivity.class);
			startActivity(mobile);
			break;
		case R.id.add_customer_qr_layout:
			// Nothing is started here; MyQrCodeActivity opens only from the request callback, and
			// only when the server reports success.
			getUserInfo();

			break;
		case R.id.add_customer_link_layout:
			Intent link = new Intent(this, AddCustomerLinkActivity.class);
			link.putExtra("title", "二维码/链接添加");
			link.putExtra("shareTitle", SettingLoader.getCurrentStoreName(this));
			link.putExtra("qrUrl", SettingLoader.getCurretnStoreQrUrl(this));
			link.putExtra("qrImage", SettingLoader.getCurrentSotreQrImg(this));
			// The invite_customer format string receives the store name, the user name and the QR
			// URL in that order, so its placeholders must follow that order.
			link.putExtra(
					"shareText",
					String.format(
							getString(R.string.invite_customer),
							SettingLoader.getCurrentStoreName(this),
							SettingLoader.getUserName(this),
							SettingLoader.getCurretnStoreQrUrl(this)));
			startActivity(link);
			break;

		case R.id.title_bar_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	public void getUserInfo() {
		// Posts the user id and the OAuth token pair through the client field inherited from
		// BaseActivity, with a progress dialog shown while the request runs.
		String baseURL = "https://www.shop.example/index.php?app=api&mod=User&act=getUserInfo";
		RequestParams params = new RequestParams();
		params.put("user_id", SettingLoader.getUserId(this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1 and is overwritten only once a response has parsed far enough to yield
			// a status.
			private int resultCode = -1;

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取用户信息...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				dismissProgress();
				// An empty response closes the progress dialog and then does nothing else.
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						// Any status other than 1 is ignored without telling the user.
						if (resultCode == 1) {
							jsonObject = jsonObject.getJSONObject("data");
							KuaitaoUser user = new KuaitaoUser();
							user.parser(jsonObject);
							Intent intent = new Intent(AddCustomerActivity.this,
									MyQrCodeActivity.class);
							intent.putExtra("headicon", user.getAvatar_middle());
							intent.putExtra("owner", user.getUname());
							intent.putExtra("qrurl", user.getQrcodeurl());
							intent.putExtra("qrimg", user.getQrcode_image());
							intent.putExtra("storename",
									SettingLoader.getCurrentStoreName(AddCustomerActivity.this));
							startActivity(intent);
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing status or data key only gets logged, and the
						// user stays on this screen.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The failure path also dismisses the progress dialog, so the dialog opened in
				// onStart closes whether the request succeeds or fails.
				dismissProgress();
			}
		});
	}
}
