/*
 * Changes the login password. The screen reads the current and new passwords and, on confirm,
 * posts them with the user's OAuth token pair to the changePassword endpoint. A JSON reply with
 * "status" 1 stores the new password through SettingLoader.setPwd, so the local check in
 * PhoneChangeActivity accepts the new one afterwards, and then closes the screen. Other statuses
 * show the server's "msg". The old password is not compared locally; the server decides whether it
 * is right.
 */
package com.dornelio.fasttao.ui.setting;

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
 * 更改密码
 */
public class PwdSetActivity extends BaseActivity implements OnClickListener {
    /**
     * The current password, sent as old_password.
     */
    private EditText edit_pwd;
    /**
     * The new password, sent as typed; there is no confirmation field or length rule here.
     */
    private EditText edit_new_pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdset);
        initTitle();
        initView();
    }
    private void initTitle() {
        LinearLayout mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBackLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_TextView)).setText("修改密码");
        LinearLayout mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.common_right_textview)).setText("确定");
    }

    private void initView() {
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_layout:
                finish();
                break;
            case R.id.title_bar_right_layout:
                resetPwd();
                break;
            default:
                break;
        }
    }
    
    /**
     * The checks run in order: with both fields empty, only the old-password toast appears, and no
     * request is sent until both fields have text.
     */
    private void resetPwd(){
        String pwd = edit_pwd.getText().toString();
        String new_pwd = edit_new_pwd.getText().toString();
        if(StringUtils.isNullOrEmpty(pwd)){
            ToastUtils.showLong(this,"请输入原密码");
        }else if(StringUtils.isNullOrEmpty(new_pwd)){
            ToastUtils.showLong(this,"请输入新密码");
        }else{
            String baseURL = "https://www.shopapp.example/index.php?app=api&mod=User&act=changePassword";
            RequestParams params = new RequestParams();
            params.put("old_password", pwd);
            params.put("new_password", new_pwd);
            // The token pair identifies the logged-in user to the endpoint, and it is read fresh
            // from UserManager for each attempt.
            params.put("oauth_token",
                    UserManager.getUserToken(getApplicationContext()));
            params.put("oauth_token_secret",
                    UserManager.getUserTokenSecret(getApplicationContext()));
            // new_pwd is captured by the anonymous handler so that onSuccess can store the same
            // value that was sent.
            client.post(baseURL, params, new AsyncHttpResponseHandler() {

                int resultCode = -1;
                String msg = "";

                @Override
                public void onStart() {
                    super.onStart();
                    // This progress is dismissed in onFinish, and in onFailure as well.
                    showProgress("正在加载数据,请稍等...");
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    LogUtil.d("content : " + content);
                    if (!StringUtils.isNull(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            resultCode = jsonObject.getInt("status");
                            // Only status 1 counts as success; any other value, such as 0, shows
                            // the msg and keeps both fields filled for a retry.
                            if (1 == resultCode) {
                                // The local password changes only after the server accepts the
                                // change, so a failed attempt leaves the stored value matching the
                                // old password.
                                SettingLoader.setPwd(PwdSetActivity.this, new_pwd);
                                ToastUtils.showShort(PwdSetActivity.this, "修改成功");
                                // The screen closes without setResult, so the caller gets no
                                // explicit result.
                                finish();
                            }else {
                                msg = jsonObject.getString("msg");
                                ToastUtils.showShort(PwdSetActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            // An unparseable reply, or one missing "status" (or "msg" on failure),
                            // is only printed; there is no toast and the screen stays.
                            resultCode = -1;
                            e.printStackTrace();
                        }
                    } else {
                        // Null content is treated as failure without a message to the user.
                        resultCode = -1;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    dismissProgress();
                    // Closes the progress before the network-unavailable prompt.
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
}
