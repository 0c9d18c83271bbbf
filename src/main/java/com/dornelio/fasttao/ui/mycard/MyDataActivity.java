/*
 * Shows and edits the signed-in user's profile. On create it fetches the profile from the server
 * into the shared user object, and updateUI copies that object into the views. Each row opens an
 * editor activity with a request code; onActivityResult writes the returned text into user, posts
 * the whole profile back through upDateUserInfo and redraws. Avatar changes go through a pick
 * dialog, are scaled, written as a JPEG into the cache folder and uploaded in a background task.
 * The change flag records a successful save and goes back to the caller with uid and store id
 * whenever the screen closes.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.easemob.chat.EMChatManager;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.KuaitaoUser;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.customer.AddCustomerLinkActivity;
import com.dornelio.fasttao.ui.setting.PhoneBindActivity;
import com.dornelio.fasttao.ui.store.WebViewActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 *
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag used for the log output of the profile fetch.
	 */
	protected static final String TAG = "MyDataActivity";

	/**
	 * Single profile instance used by every handler and never reassigned. getUserInfo fills it in
	 * place, edits overwrite one field at a time, and upDateUserInfo sends all editable fields
	 * from it, so a field that was never loaded is sent with whatever value the object currently
	 * holds.
	 */
	private KuaitaoUser user = new KuaitaoUser();

	private TextView mTitle = null;
	private LinearLayout mBackLayout;
	private ImageView mHeader = null;

	private TextView mName = null;
	private TextView mSex = null;
	private TextView mPhone_num = null;
	/**
	 * Bound to this activity and used to set mHeader from either a Bitmap or an image address
	 * string.
	 */
	private AQuery mAQuery;
	/**
	 * Becomes true after a status-1 profile save, after a status-1 avatar upload, or as soon as a
	 * phone result arrives. Every close path hands it to the caller as the "change" extra.
	 */
	protected boolean change = false;
	private TextView mRightText;
	private LinearLayout mRightLayout;
	private LinearLayout myuser_header_layout;
	private TextView account_text;
	private LinearLayout layout_qrcode;
	private TextView intro_text;
	private LinearLayout layout_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata);
		mAQuery = new AQuery(this);
		// mAQuery is created before initView because initView starts the profile fetch, and the
		// fetch's completion draws the avatar through mAQuery.
		initView();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mRightText = (TextView) findViewById(R.id.common_right_textview);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("我的资料");
		mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		mRightText.setText("预览");
		myuser_header_layout = (LinearLayout) findViewById(R.id.myuser_header_layout);
		mHeader = (ImageView) findViewById(R.id.myuser_header_iv);

		mName = (TextView) findViewById(R.id.myuser_name_tv);
		mSex = (TextView) findViewById(R.id.myuser_sex_tv);
		mPhone_num = (TextView) findViewById(R.id.myuser_phone_num_tv);
		account_text = (TextView) findViewById(R.id.account_text);
		layout_qrcode = (LinearLayout) findViewById(R.id.layout_qrcode);
		intro_text = (TextView) findViewById(R.id.intro_text);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		// Listeners are attached before the fetch starts, so a row can be opened while user still
		// holds its initial values.
		setListener();
		getUserInfo();
	}

	private void setListener() {
		mBackLayout.setOnClickListener(this);
		myuser_header_layout.setOnClickListener(this);
		mHeader.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);

		((LinearLayout) mName.getParent()).setOnClickListener(this);
		((LinearLayout) mSex.getParent()).setOnClickListener(this);
		((LinearLayout) intro_text.getParent()).setOnClickListener(this);
		layout_qrcode.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		// The intro text view is clickable on its own as well, so a tap on the text itself is
		// handled by the intro_text case rather than by its parent row.
		intro_text.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("change", change);
			intent.putExtra("uid", user != null ? user.getUid() : "");
			intent.putExtra("storeid", SettingLoader.getCurrentStoreId(this));
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("change", change);
		intent.putExtra("uid", user != null ? user.getUid() : "");
		intent.putExtra("storeid", SettingLoader.getCurrentStoreId(this));
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The name, signature and intro editors use request codes 1, 4 and 5, and the sex chooser
		// uses 2. onActivityResult maps each code back to the user field it overwrites. Phone
		// binding and the QR screen are started without a result.
		switch (v.getId()) {
		case R.id.layout_phone:
			Intent intent = new Intent(this, PhoneBindActivity.class);
			startActivity(intent);
			break;
		case R.id.myuser_header_layout:
			ShowPickDialog();
			break;
		case R.id.myuser_header_iv:
			ShowPickDialog();
			break;
		case R.id.layout_name: {
			Intent intent_name = new Intent(this, StoreDataSetActivity.class);
			intent_name.putExtra("title", "更改姓名");
			intent_name.putExtra("isNumber", false);
			intent_name.putExtra("data", (user != null ? user.getUname() : ""));
			startActivityForResult(intent_name, 1);
		}
			break;
		case R.id.layout_sex: {
			Intent intent_sex = new Intent(this, DataSexChooseActivity.class);
			intent_sex.putExtra("title", "更改性别");
			// The sex chooser receives the current sex code under "display". Like the other
			// editors, its reply is read back from the "data" extra.
			intent_sex.putExtra("display", user != null ? user.getSex() : "");
			startActivityForResult(intent_sex, 2);
		}
			break;
		case R.id.layout_qrcode: {
			Intent link = new Intent(this, AddCustomerLinkActivity.class);
			link.putExtra("title", "店员二维码");
			link.putExtra("shareTitle", (user != null ? user.getUname() : ""));
			link.putExtra("qrUrl", user != null ? user.getQrcodeurl() : "");
			link.putExtra("avatar", user != null ? user.getAvatar_middle() : "");
			link.putExtra("qrImage", user != null ? user.getQrcode_image() : "");
			link.putExtra("shareurl", user != null ? user.getAvatar_middle() : "");
			// share_my_text is filled positionally with store name, user name and QR link, so the
			// template's placeholders must expect three values in that order.
			link.putExtra("shareText", String.format(getString(R.string.share_my_text), SettingLoader.getCurrentStoreName(this), user != null ? user.getUname() : "", user != null ? user.getQrcodeurl() : ""));
			startActivity(link);
		}
			break;

		case R.id.layout_signal: {
			Intent intent_name = new Intent(this, StoreDataSetActivity.class);
			intent_name.putExtra("title", "更改签名");
			intent_name.putExtra("isNumber", false);
			intent_name.putExtra("data", (user != null ? user.getIntro() : ""));
			intent_name.putExtra("lines", 4);
			startActivityForResult(intent_name, 4);
		}
			break;

		case R.id.intro_text: {
			Intent intent_name = new Intent(this, StoreDataSetActivity.class);
			intent_name.putExtra("title", "详细资料");
			intent_name.putExtra("isNumber", false);
			intent_name.putExtra("lines", 4);
			// This case reads user without a null check. user is assigned at declaration and never
			// reassigned, so it cannot be null here.
			intent_name.putExtra("data", user.getIntro() != null ? user.getIntro() : "");
			startActivityForResult(intent_name, 5);
		}
			break;
		case R.id.title_bar_back_layout: {
			// The title-bar back button builds the same result as the back key before finishing.
			Intent intent_name = new Intent();
			intent_name.putExtra("change", change);
			intent_name.putExtra("uid", user != null ? user.getUid() : "");
			intent_name.putExtra("storeid", SettingLoader.getCurrentStoreId(this));
			setResult(RESULT_OK, intent_name);
			finish();
		}
			break;

		case R.id.title_bar_right_layout: {
			preview();
		}
			break;
		default:
			break;
		}
	}

	private void preview() {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The preview page address takes the current store id as the first placeholder and the
		// user id as the second.
		intent.putExtra("url", String.format("http://www.shop.example/user_%1$s_%2$s.html", SettingLoader.getCurrentStoreId(this), SettingLoader.getUserId(this)));
		intent.putExtra("title", "店员详情");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editors and results without data change nothing. Otherwise the edited field is
		// written into user before the save, because upDateUserInfo posts every field from user,
		// not only the one that was edited.
		if (RESULT_OK == resultCode && null != data) {
			switch (requestCode) {
			case 1:// 姓名
				if (null != user) {
					user.setUname(data.getStringExtra("data"));
				}
				// The new name is also pushed to the chat SDK as the current nickname, whether or
				// not the server save later succeeds.
				EMChatManager.getInstance().updateCurrentUserNick(data.getStringExtra("data"));
				// Passing null means avatar_original is left out of the request.
				upDateUserInfo(null);
				break;
			case 2: // 性别
				if (null != user) {
					user.setSex(data.getStringExtra("data"));
				}
				upDateUserInfo(null);
				break;
			case 3:
				// Only this case sets change before the server replies. The other cases wait for
				// status 1 inside upDateUserInfo.
				change = true;// 手机号

				if (null != user) {
					user.setCellphone(data.getStringExtra("data"));
				}
				upDateUserInfo(null);

				break;
			case 4: // 个性签名
				if (null != user) {
					user.setIntro(data.getStringExtra("data"));
				}
				upDateUserInfo(null);
				break;
			case 5: // 详细资料
				if (null != user) {
					// Codes 4 and 5 both write intro, so the signature editor and the details
					// editor change the same field.
					user.setIntro(data.getStringExtra("data"));
				}
				upDateUserInfo(null);
				break;
			default:
				break;
			}
			// The views are refreshed immediately from the local user, without waiting for the
			// save. If the save fails, the server's message is toasted but the edited value stays
			// on screen.
			updateUI();
		}
	}

	private static final int ID_NAME = 0x0001;
	private static final int ID_SEX = 0x0002;
	private static final int ID_PHONE = 0x0003;

	private static final int ID_DES = 0x0005;
	private static final int ID_SIGNAL = 0x0004;

	/**
	 * Index 0 of select_pic_mode_array goes to startPicture and index 1 to startCamera; each
	 * delivers a Bitmap to its listener. Any other index does nothing.
	 */
	public void ShowPickDialog() {
		String shareDialogTitle = getString(R.string.select_get_pic_mode);
		MMAlert.showAlert(this, shareDialogTitle, getResources().getStringArray(R.array.select_pic_mode_array), null, new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					startPicture(new OnPictureIntentResultListener() {

						@Override
						public void onPictureIntentResult(Bitmap bitmap) {

							// This path scales the picked bitmap before both previewing and
							// uploading it. The camera path previews the unscaled bitmap and
							// scales only the copy it uploads.
							Bitmap zoomBitmap = Utils.createZoomBitmap(bitmap);
							mAQuery.id(mHeader).image(zoomBitmap);
							// 缓存的头像路径
							File logoFile = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
							boolean isSuccess = false;
							try {
								// The file name is the current millisecond time, so every pick
								// writes a new cache file. The upload starts only when compress
								// reports success; a file that cannot be opened is only logged.
								isSuccess = zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(logoFile));
								if (isSuccess) {
									uploadImg(logoFile);
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}

						// Picker errors are ignored, so the avatar stays unchanged.
						@Override
						public void OnException(Exception ex) {

						}
					});
					break;
				case 1:
					startCamera(new OnPictureIntentResultListener() {

						@Override
						public void onPictureIntentResult(Bitmap bitmap) {
							mAQuery.id(mHeader).image(bitmap);
							Bitmap zoomBitmap = Utils.createZoomBitmap(bitmap);
							// 缓存的头像路径
							File logoFile = new File(Constant.getCachePath(), System.currentTimeMillis() + ".jpg");
							boolean isSuccess = false;
							try {
								// The camera image is saved at JPEG quality 100, while the picked
								// image uses 90.
								isSuccess = zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(logoFile));
								if (isSuccess) {
								    uploadImg(logoFile);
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

	/**
	 * Posts user id, current store id and the token pair. onStart shows a progress dialog, and
	 * onSuccess copies the response's data object into user only when status is 1.
	 */
	public void getUserInfo() {
		String baseURL = "https://www.shop.example/index.php?app=api&mod=User&act=getUserInfo";
		RequestParams params = new RequestParams();
		params.put("user_id", SettingLoader.getUserId(this));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// resultCode starts at -1, so a body that cannot be parsed never reaches user.parser.
			private int resultCode = -1;

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取用户信息...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e(TAG, "content " + content);
				dismissProgress();
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							jsonObject = jsonObject.getJSONObject("data");
							// parser fills the existing user instance instead of replacing it, so
							// every handler keeps seeing the same object.
							user.parser(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFinish() {
				// The refresh sits in onFinish, not onSuccess, so the views are also redrawn when
				// the response was unusable, showing whatever user already held.
				updateUI();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed request only dismisses the progress dialog; user keeps its earlier
				// values.
				dismissProgress();
			}

		});
	}

	/**
	 * Null fields are shown as empty text. The sex row shows the female label only for code "2"
	 * and the male label for any other value, including null.
	 */
	protected void updateUI() {
		if (null != user) {
			displayHeader(user != null ? user.getAvatar_middle() : "");
			mName.setText(user.getUname() != null ? user.getUname() : "");
			mSex.setText("2".equals((user != null ? user.getSex() : "1")) ? "女" : "男");
			mPhone_num.setText(user.getCellphone() != null ? user.getCellphone() : "");
			account_text.setText(user.getLogin() != null ? user.getLogin() : "");
			intro_text.setText(user.getIntro() != null ? user.getIntro() : "");
		}
	}

	/**
	 * Sends name, sex, phone and intro from user together with the uid and token pair. headicon is
	 * added as avatar_original only when it is non-empty, and every caller here passes null.
	 * Status 1 sets change; any other status toasts the server's msg. Network failures and
	 * malformed JSON produce no message.
	 */
	public void upDateUserInfo(final String headicon) {
		String baseURL = "https://www.shop.example/index.php?app=api&mod=User&act=updateUserInfo";
		RequestParams params = new RequestParams();
		params.put("uid", SettingLoader.getUserId(this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("uname", user != null ? user.getUname() : "");
		params.put("sex", user != null ? user.getSex() : "");
		params.put("cellphone", user != null ? user.getCellphone() : "");
		params.put("intro", user != null ? user.getIntro() : "");

		if (!StringUtils.isNullOrEmpty(headicon)) {
			params.put("avatar_original", headicon);
		}
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject jsonObject;
				if (!TextUtils.isEmpty(content)) {
					try {
						jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						if (resultCode == 1) {
							change = true;
						} else {
							msg = jsonObject.getString("msg");
							ToastUtils.showShort(MyDataActivity.this, "" + msg);
						}
					} catch (JSONException e) {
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
			}
		});

	}

	/**
	 * Uploads the cached JPEG in a background task, showing a progress dialog while it runs.
	 * Status 1 shows the local file as the avatar, toasts any info text and sets change. Other
	 * statuses, empty results and malformed JSON only close the dialog.
	 */
	private void uploadImg(final File file) {
		AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress("正在设置头像，请稍后...", false);
			}

			@Override
			protected String doInBackground(Void... params) {
				Map<String, File> files = new HashMap<String, File>();
				files.put("store_logo", file);
				LogUtil.e(file.getAbsolutePath() + " " + file.exists());
				Map<String, String> map = new HashMap<String, String>();
				map.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
				map.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
				// The multipart post runs in doInBackground, keeping network I/O off the main
				// thread. Its string result is handed to onPostExecute on the UI thread.
				return PostFile.post("https://www.shop.example/index.php?app=api&mod=User&act=uploadAvatar", map, files);
			}

			/** 结果回调 **/
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissProgress();
                LogUtil.e("result "+result);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						if (json != null) {
							if (null != json && json.has("status")) {
								int status = json.getInt("status");
								if (1 == status) {
									// The header shows the local file path rather than a server
									// address, so the new avatar appears without fetching the
									// profile again.
									displayHeader(file.getAbsolutePath());
									if (json.has("info")){
										String msg = json.getString("info");
										ToastUtils.showShort(MyDataActivity.this, msg);
									}
									change = true;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		task.execute();

	}

	/**
	 * Handles the result the same way as uploadImg, but sends the file through PostFile.updateFile
	 * as a storelogo pair holding the file's path, and shows no progress dialog.
	 */
	private void uploadImgByHttp(final File file) {
		AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				LogUtil.e(file.getAbsolutePath() + " " + file.exists());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("oauth_token", UserManager.getUserToken(getApplicationContext())));
				list.add(new BasicNameValuePair("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext())));
				NameValuePair filepart = new BasicNameValuePair("storelogo", file.getAbsolutePath());
				return PostFile.updateFile(MyDataActivity.this, "https://www.shop.example/index.php?app=api&mod=User&act=uploadAvatar", list, filepart);
			}

			/** 结果回调 **/
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						if (json != null && json.has("status")) {
							int status = json.getInt("status");
							if (1 == status) {
								displayHeader(file.getAbsolutePath());
								if (json.has("info")){
									String msg = json.getString("info");
									ToastUtils.showShort(MyDataActivity.this, msg);
								}
								change = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		task.execute();

	}

	/**
	 * The string is either an avatar address from the profile or a local file path after an
	 * upload. It is loaded into mHeader through AQuery with default ImageOptions.
	 */
	private void displayHeader(String image_url) {
		ImageOptions options = new ImageOptions();
		mAQuery.id(mHeader).image(image_url, options);
	}

}
