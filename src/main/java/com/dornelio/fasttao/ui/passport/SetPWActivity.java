/*
 * Final step of registration or password recovery: takes a new password and, with the phone number
 * and verification code passed in the Intent, posts either a register request or a change-password
 * request, chosen by whether the "findpw" extra is empty. When registration succeeds, the reply's
 * uid and OAuth token pair are stored and a chat account is created in the background from the
 * uid. The user then goes to a list of store invitations or to store setup. When recovery
 * succeeds, the user goes to LoginActivity with the number passed along. The anonymous handlers
 * write activity fields (uid, mInviteBeans, hasStore) in onSuccess that onFinish and
 * registerMsgServer later read.
 */
package com.dornelio.fasttao.ui.passport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.InviteBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.store.JoinStoreListActivity;
import com.dornelio.fasttao.utils.CurrentUserBean;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPWActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private TextView topbar_title_TextView;
    private Button finish_btn;
    private EditText setpa_edittext;
    private String password;
    /**
     * Filled from Intent extras in onCreate, where a missing extra becomes null; tel_num and the
     * code go into every request unchanged.
     */
    private String virficationCode = "";
    private String tel_num = "";
    /**
     * Same mode rule as the previous screen: null or empty means registration, any other value
     * means changing the password.
     */
    private String findpw = "";
    /**
     * Set from the register reply in onSuccess; registerMsgServer builds the chat credentials from
     * it, so it must be assigned before that method runs.
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        Utils.addPage(this);
        virficationCode = getIntent().getStringExtra("virficationCode");
        tel_num = getIntent().getStringExtra("tel_num");
        findpw = getIntent().getStringExtra("findpw");
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBackLayout.setOnClickListener(this);
        topbar_title_TextView = ((TextView) findViewById(R.id.topbar_title_TextView));
        topbar_title_TextView.setText(R.string.set_login_pw);
        findViewById(R.id.common_right_textview).setVisibility(View.INVISIBLE);
        finish_btn = (Button) findViewById(R.id.finish_btn);
        finish_btn.setOnClickListener(this);
        setpa_edittext = (EditText) findViewById(R.id.setpa_edittext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                // The password is not trimmed and only empty input is rejected, so " " is
                // accepted. It is kept in the field so that registerMsgServer can check it later.
                password = setpa_edittext.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showLong(this, "请填写密码");
                    return;
                }
                if (TextUtils.isEmpty(findpw)) {
                    finishTask(password);
                } else {
                    changePwTask(password);
                }
                break;
            case R.id.title_bar_back_layout:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Invitations parsed from the register reply; the list is handed to JoinStoreListActivity
     * through the Serializable overload of putExtra.
     */
    private ArrayList<InviteBean> mInviteBeans;
    /**
     * Becomes true only when the reply has a non-empty "store" array; if the key is absent, the
     * earlier value (false at first) stays.
     */
    private boolean hasStore = false;

    /**
     * Posts the number as "login" together with the code and password; the parameter shadows the
     * field, but onClick put the same text in both.
     */
    private void finishTask(String password) {
        // 完成密码设置request
        final String baseURL = "https://www.shop.example/index.php?app=api&mod=Oauth&act=register";
        RequestParams params = new RequestParams();
        params.put("login", tel_num);
        params.put("code", virficationCode);
        params.put("password", password);
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在提交,请稍候...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        msg = jsonObject.getString("msg");
                        // optString gives "" for a missing key, so an empty token or uid can be
                        // stored without any error.
                        String token = jsonObject.optString("oauth_token");
                        uid = jsonObject.optString("uid");

                        // These writes happen before resultCode is checked, so they take effect
                        // whatever status the server returned.
                        SettingLoader.setUserId(SetPWActivity.this, uid);
                        CurrentUserBean.getInstance().userID = uid;

                        // Both saveUserToken calls write the same "oauth_token" value; the secret
                        // is saved separately just after.
                        UserManager.saveUserToken(SetPWActivity.this, token);
                        UserManager.saveUserToken(SetPWActivity.this,
                                jsonObject.optString("oauth_token"));
                        UserManager.saveUserTokenSecret(SetPWActivity.this,
                                jsonObject.optString("oauth_token_secret"));

                        // getJSONArray throws when "invite" is missing or not an array. The catch
                        // then sets resultCode to -1, so onFinish treats the reply as failed even
                        // though the uid and tokens above are already stored.
                        JSONArray jsonarray = jsonObject.getJSONArray("invite");
                        if (jsonObject != null && jsonObject.has("store")) {
                            JSONArray array = jsonObject.getJSONArray("store");
                            if (array != null && array.length() > 0) {
                                hasStore = true;
                            } else {
                                hasStore = false;
                            }
                        }
                        mInviteBeans = new ArrayList<InviteBean>();
                        // Every invite entry must carry all nine keys read below; one missing key
                        // throws, ends the loop with resultCode -1 and leaves only the entries
                        // read so far in the list.
                        for (int j = 0; j < jsonarray.length(); j++) {
                            JSONObject jsonSubObject = jsonarray.getJSONObject(j);
                            InviteBean mInviteBean = new InviteBean();
                            mInviteBean.store_id = jsonSubObject
                                    .getString("store_id");
                            mInviteBean.store_name = jsonSubObject
                                    .getString("store_name");
                            mInviteBean.uid = jsonSubObject.getString("uid");
                            mInviteBean.closed = jsonSubObject.getString("closed");
                            mInviteBean.owner_name = jsonSubObject
                                    .getString("owner_name");
                            mInviteBean.uname = jsonSubObject.getString("uname");
                            mInviteBean.roleid = jsonSubObject.getString("roleid");
                            mInviteBean.invite_code = jsonSubObject.getString("invite_code");
                            mInviteBean.store_logo = jsonSubObject.getString("store_logo");
                            mInviteBeans.add(mInviteBean);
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
                // Unlike RegisterActivity, a network failure shows no message here; only the
                // dialog is closed.
                super.onFailure(error, content);
                dismissProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Only status 1 proceeds; -1, 0, -3, -4 and any other value toast the server's
                // msg. For example, a reply with status 1 but no "invite" array arrives here as
                // -1.
                switch (resultCode) {
                    case -1:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;

                    case 0:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;

                    case 1:
                        ToastUtils.showShort(SetPWActivity.this, "注册成功");
                        // 注册环信帐号
                        registerMsgServer();
                        // With at least one invitation the user picks from JoinStoreListActivity;
                        // otherwise SetStoreActivity opens. Both get canSkip from hasStore.
                        if (mInviteBeans != null && mInviteBeans.size() > 0) {
                            Intent intent = new Intent(SetPWActivity.this,
                                    JoinStoreListActivity.class);
                            intent.putExtra("invite", mInviteBeans);
                            intent.putExtra("canSkip", hasStore);
                            startActivity(intent);
                        } else {
                            Intent i = new Intent(SetPWActivity.this, SetStoreActivity.class);
                            i.putExtra("canSkip", hasStore);
                            startActivity(i);
                        }
                        finish();
                        break;

                    case -3:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;
                    case -4:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;

                    default:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;
                }
            }
        });
    }

    /**
     * Runs only when both the number and the password are non-empty. The chat user name and
     * password are both built from uid with fixed prefixes, and the password goes through
     * Utils.getMD5 before createAccountOnServer is called on a new thread off the UI thread.
     */
    private void registerMsgServer() {
        if (!TextUtils.isEmpty(tel_num) && !TextUtils.isEmpty(password)) {
            String appKey = EMChatConfig.getInstance().APPKEY;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String chatUsername = "kt" + uid;
                        String chatPassword = "ktpwd" + uid;
                        EMChatManager.getInstance().createAccountOnServer(chatUsername,
                                Utils.getMD5(chatPassword));
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs only when account creation did not throw, and is posted to
                                // the UI thread; it records the phone number, not the chat user
                                // name.
                                FastTaoApplication.getInstance().setUserName(tel_num);
                            }
                        });
                    } catch (final Exception e) {
                        // On any exception an empty task is posted, so a failed chat signup leaves
                        // no visible trace and does not stop the registration flow.
                        runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the number as "phone", not as "login" the way the register request does, together with
     * the code and the new password.
     */
    private void changePwTask(String password) {
        // 修改密码request
        final String baseURL = "https://www.shop.example/index.php?app=api&mod=Oauth&act=changePassword";
        RequestParams params = new RequestParams();
        params.put("code", virficationCode);
        params.put("password", password);
        params.put("phone", tel_num);
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在提交,请稍候...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        msg = jsonObject.getString("msg");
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
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Only status 1 leads to LoginActivity with the number passed on. There is no -1
                // case, so an unparsed reply falls to default and toasts an empty msg.
                switch (resultCode) {
                    case 0:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;

                    case 1:
                        ToastUtils.showShort(SetPWActivity.this, getResources()
                                .getString(R.string.set_success));
                        Intent intent = new Intent(SetPWActivity.this,
                                LoginActivity.class);
                        intent.putExtra("tel_num", tel_num);
                        startActivity(intent);
                        finish();
                        break;

                    default:
                        ToastUtils.showShort(SetPWActivity.this, msg);
                        break;
                }
            }
        });
    }
}
