/*
 * Last step of changing the phone number: the user enters the SMS verification code. The screen
 * posts the code, the new number and the login password (received as the "phone" and "pwd" extras)
 * and the user's OAuth token pair to the changePhoneNumber endpoint. A JSON reply whose "status"
 * is 1 stores the new number through SettingLoader.setCurrentPhone, sets RESULT_OK and finishes,
 * and PhoneChangeTwoActivity and then PhoneChangeActivity close in turn. Any other status shows
 * the server's "msg" text and keeps the screen open for another try.
 */
package com.dornelio.fasttao.ui.setting;

import android.app.Activity;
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
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 输入验证码／完成第三步更换手机号
 */
public class PhoneChangeThreeActivity extends BaseActivity implements OnClickListener {
    /**
     * The verification code typed by the user; it is read only in nextStep.
     */
    private EditText edit_auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_change_three);
        initTitle();
        initView();
    }

    private void initTitle() {
        LinearLayout mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBackLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_TextView)).setText("绑定手机");
        LinearLayout mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.common_right_textview)).setText("完成");
    }

    private void initView() {
        edit_auth = (EditText) findViewById(R.id.edit_auth);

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
     * An empty code shows a toast and no request is made; otherwise the text is sent unchanged.
     */
    private void nextStep() {
        String authCode = edit_auth.getText().toString();
        if (StringUtils.isNullOrEmpty(authCode)) {
            ToastUtils.showShort(this, "请输入验证码");
        } else {
            setNewPhone(authCode);
        }
    }

    private void setNewPhone(String authCode) {
        // Both extras come from PhoneChangeTwoActivity, and phone is the number the code was sent
        // to, so the code and the number stay matched.
        String phone = getIntent().getStringExtra("phone");
        String pwd = getIntent().getStringExtra("pwd");
        String baseURL = "https://www.shopapp.example/index.php?app=api&mod=User&act=changePhoneNumber";
        RequestParams params = new RequestParams();
        params.put("password", pwd);
        params.put("newphone", phone);
        params.put("code", authCode);
        // The token pair is read from UserManager when the request is built, so it is the session
        // in force when the finish button is tapped.
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret",
                UserManager.getUserTokenSecret(getApplicationContext()));
        // The outcome arrives through the handler's callbacks, and setNewPhone itself returns
        // nothing.
        client.post(baseURL, params, new AsyncHttpResponseHandler() {

            // Each request gets its own handler with its own resultCode and msg, and they are not
            // read outside onSuccess.
            int resultCode = -1;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                // The progress shown here is dismissed in onFinish, and in onFailure before the
                // network prompt.
                showProgress("正在修改手机号码,请稍等...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                // Null content is treated as failure without any message to the user, and the
                // screen stays as it is.
                if (!StringUtils.isNull(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        // Only status 1 counts as success; for example {"status":0,"msg":"..."}
                        // takes the else branch and shows that msg.
                        if (1 == resultCode) {
                            // The stored phone changes only after the server confirms, so a
                            // rejected code leaves the local number as it was.
                            SettingLoader.setCurrentPhone(PhoneChangeThreeActivity.this, phone);
                            ToastUtils.showShort(PhoneChangeThreeActivity.this, "修改成功");
                            // RESULT_OK must be set before finish so that the onActivityResult
                            // check in PhoneChangeTwoActivity for request code 1 sees it.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            msg = jsonObject.getString("msg");
                            ToastUtils.showShort(PhoneChangeThreeActivity.this, msg);
                        }
                    } catch (JSONException e) {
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
            }

        });
    }
}
