/*
 * Second step of changing the phone number: the user types the new number, and the screen posts it
 * with the OAuth token pair to the sendFindPasswordSMS endpoint so that an SMS code is sent. When
 * the JSON "status" is 1, it opens PhoneChangeThreeActivity with request code 1. The number goes
 * with it as "phone", and so does the "pwd" extra received from PhoneChangeActivity. A RESULT_OK
 * returned on that request code is passed up to PhoneChangeActivity, and this screen finishes.
 */
package com.dornelio.fasttao.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 更换手机号码第二步：发送验证码
 */
public class PhoneChangeTwoActivity extends BaseActivity implements OnClickListener {
    /**
     * The new phone number; it is read only in nextStep.
     */
    private EditText edit_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_change_two);
        initTitle();
        initView();
    }

    private void initTitle() {
        LinearLayout mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBackLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_TextView)).setText("绑定手机");
        LinearLayout mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.common_right_textview)).setText("下一步");
    }

    private void initView() {
        edit_phone = (EditText) findViewById(R.id.edit_phone);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_layout:
                finish();
                break;
            case R.id.title_bar_right_layout:
                nextStep();
                break;
            default:
                break;
        }
    }

    /**
     * An empty field shows a toast and no request is sent; non-empty text goes out unchanged, with
     * no format check here.
     */
    private void nextStep() {
        String phone = edit_phone.getText().toString();
        if (StringUtils.isNullOrEmpty(phone)) {
            ToastUtils.showShort(this, "请输入你的手机号码");
        } else {
            sendAuthCode(phone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed third step (request code 1, RESULT_OK) closes this screen; backing out
        // of the third step returns here so another number can be entered.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void sendAuthCode(String phone) {
        String baseURL = "https://www.shopapp.example/index.php?app=api&mod=Oauth&act=sendFindPasswordSMS";
        RequestParams params = new RequestParams();
        // Only the phone and the token pair are sent here; the password is kept for the third
        // step.
        params.put("phone", phone);
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret",
                UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(baseURL, params, new AsyncHttpResponseHandler() {

            int resultCode = -1;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!StringUtils.isNull(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        // Status 1 means the code was sent; the next screen opens from inside the
                        // callback, so it appears only after the server has replied.
                        if (1 == resultCode) {
                            Intent intent = new Intent(PhoneChangeTwoActivity.this,
                                    PhoneChangeThreeActivity.class);
                            // The phone parameter is captured by the anonymous handler, and the
                            // third step sends it as "newphone".
                            intent.putExtra("phone", phone);
                            // getIntent() here resolves to this activity's own intent, so the
                            // password from the first step is relayed unchanged.
                            intent.putExtra("pwd", getIntent().getStringExtra("pwd"));
                            // Request code 1 matches the check in onActivityResult above.
                            startActivityForResult(intent,1);
                        } else {
                            // For any status other than 1, the server's msg only goes to the log,
                            // and the toast always shows the same fixed text saying the number is
                            // already registered.
                            msg = jsonObject.getString("msg");
                            LogUtil.e(msg);
                            ToastUtils.showShort(PhoneChangeTwoActivity.this, "您的手机号已被注册，请更换手机号再试。");
                        }
                    } catch (JSONException e) {
                        // An unparseable reply, or one missing "status" (or "msg" on failure), is
                        // only printed; there is no toast and the screen stays.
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
                // Dismisses any progress and shows the network-unavailable prompt.
                dismissProgress();
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }

        });
    }
}
