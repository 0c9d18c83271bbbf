/*
 * Collects a phone number and asks the server to text a code to it, either to register a new
 * account or, when the launching Intent carries a non-empty "findpw" extra, to recover a password.
 * That extra is read once in onCreate and decides the title, the button label, whether the info
 * block shows and which request the button sends. Each request posts the trimmed number as "phone"
 * and shows a progress dialog. It reads the JSON reply's status and msg in onSuccess and acts on
 * them in onFinish, which on success opens VerificationCodeActivity with the number and closes
 * this screen.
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

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode flag: null or empty means registration, anything else means password recovery; every
     * test uses TextUtils.isEmpty, so null and "" behave the same.
     */
    private String isfindpw = "";
    private EditText register_tel_textview;
    private Button register_btn;
    private TextView common_right_textview;
    private TextView fasttaoAgreement_tv, businessAgreement_tv, topbar_title_TextView;
    private LinearLayout mInfo = null, mBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Utils.addPage(this);
        // getStringExtra returns null when the extra is absent, which the isEmpty checks below
        // treat as registration.
        isfindpw = getIntent().getStringExtra("findpw");
        initView();
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBack.setOnClickListener(this);
        topbar_title_TextView = ((TextView) findViewById(R.id.topbar_title_TextView));
        mInfo = (LinearLayout) findViewById(R.id.info_layout);
        if (TextUtils.isEmpty(isfindpw)) {
            topbar_title_TextView.setText(getResources().getString(R.string.register_fasttao));
        } else {
            topbar_title_TextView.setText(getResources().getString(R.string.find_password));
        }
        // INVISIBLE, unlike GONE, hides the header's right-hand view but keeps its space in the
        // layout.
        findViewById(R.id.common_right_textview).setVisibility(View.INVISIBLE);

        register_btn = (Button) findViewById(R.id.register_btn);
        // Same test as the title above, so the title, the button label and the hidden info block
        // always agree on the mode.
        if (!TextUtils.isEmpty(isfindpw)) {
            register_btn.setText("下一步");
            mInfo.setVisibility(View.GONE);
        }
        register_btn.setOnClickListener(this);

        common_right_textview = (TextView) findViewById(R.id.common_right_textview);
        common_right_textview.setOnClickListener(this);

        register_tel_textview = (EditText) findViewById(R.id.register_tel_textview);

        fasttaoAgreement_tv = ((TextView) findViewById(R.id.fasttaoAgreement_tv));
        businessAgreement_tv = ((TextView) findViewById(R.id.businessAgreement_tv));
        fasttaoAgreement_tv.setOnClickListener(this);
        businessAgreement_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The register button picks its request from the same isfindpw test used in initView, so
        // the label the user sees and the request sent always match.
        switch (v.getId()) {
            case R.id.register_btn:
                if (!TextUtils.isEmpty(isfindpw)) {
                    findPasswordTask();
                } else {
                    registerTask();
                }

                break;

            case R.id.fasttaoAgreement_tv:
                RegAgreement();
                break;

            case R.id.businessAgreement_tv:
                BusinessAgreement();
                break;

            case R.id.title_bar_back_layout:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only input beginning with "1" is length-checked: "12345" starts with 1 and has 5 characters,
     * so setError shows and nothing is sent. "0123" or an empty string skips the check and is
     * posted as it is.
     */
    private void registerTask() {// 注册快淘商铺时，登陆手机号码判断
        String kuaitaoAccount = register_tel_textview.getText().toString()
                .trim();
        if (kuaitaoAccount.startsWith("1")) {
            if ((kuaitaoAccount.length() != 11)) {
                register_tel_textview.setError("请输入正确的手机号码哦");
                return;
            }
        }

        // 注册request
        final String baseURL = "https://www.shop.example/index.php?app=api&mod=Oauth&act=sendRegisterSMS";

        RequestParams params = new RequestParams();
        params.put("phone", kuaitaoAccount);

        // client is not declared here and comes from BaseActivity; the handler's callbacks run
        // against this activity's progress dialog and toasts.
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            // Per-request state: it starts at -1 with an empty msg, so onFinish lands in the -1
            // case unless onSuccess parsed a status.
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在注册,请稍候...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                // An empty body, malformed JSON or a missing "status" or "msg" key all end with
                // resultCode -1. If status parses but msg does not, msg stays "" and the toast in
                // onFinish is blank.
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
                // The dialog is also dismissed in onFinish; dismissing here covers the failure
                // path on its own.
                dismissProgress();
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Only status 1 counts as a sent code here; 0, -1 and any other value just toast
                // the server's msg and keep the screen open for another try.
                switch (resultCode) {
                    case -1:
                        ToastUtils.showShort(RegisterActivity.this, msg);
                        break;

                    case 0:
                        ToastUtils.showShort(RegisterActivity.this, msg);
                        break;

                    case 1:
                        ToastUtils.showShort(RegisterActivity.this, getResources()
                                .getString(R.string.send_success));
                        Intent intent = new Intent(RegisterActivity.this,
                                VerificationCodeActivity.class);
                        // kuaitaoAccount is captured by the anonymous handler, so it must stay
                        // effectively final.
                        intent.putExtra("tel_num", kuaitaoAccount);
                        startActivity(intent);
                        // Closing this screen means Back from the code screen does not return to
                        // the number entry.
                        finish();
                        break;

                    default:
                        ToastUtils.showShort(RegisterActivity.this, msg);
                        break;
                }
            }
        });
    }

    /**
     * Recovery validates with Utils.checkCellphone instead of the prefix-and-length rule, so any
     * number that check rejects is stopped before a request is made.
     */
    private void findPasswordTask() {// 找回密码时 登录手机号码判断
        String kuaitaoAccount = register_tel_textview.getText().toString().trim();
        if (!Utils.checkCellphone(kuaitaoAccount)) {
            register_tel_textview.setError("请输入正确的手机号码哦");
            return;
        }
        // 找回密码request
        final String baseURL = "https://www.shop.example/index.php?app=api&mod=Oauth&act=sendFindPasswordSMS";

        RequestParams params = new RequestParams();
        params.put("phone", kuaitaoAccount);

        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在找回密码,请稍候...");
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
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Unlike registration, status 0 and status 1 both count as sent and open the code
                // screen; only -1 and other values show msg and stay here.
                switch (resultCode) {
                    case -1:
                        ToastUtils.showShort(RegisterActivity.this, msg);
                        break;

                    case 0:
                        ToastUtils.showShort(RegisterActivity.this, getResources()
                                .getString(R.string.send_success));
                        Intent intent1 = new Intent(RegisterActivity.this,
                                VerificationCodeActivity.class);
                        intent1.putExtra("tel_num", kuaitaoAccount);
                        // A non-empty value is all that this screen's isEmpty checks look at to
                        // mean recovery mode.
                        intent1.putExtra("findpw", "findpw");
                        startActivity(intent1);
                        finish();
                        break;

                    case 1:
                        ToastUtils.showShort(RegisterActivity.this, getResources()
                                .getString(R.string.send_success));
                        Intent intent = new Intent(RegisterActivity.this,
                                VerificationCodeActivity.class);
                        intent.putExtra("tel_num", kuaitaoAccount);
                        intent.putExtra("findpw", "findpw");
                        startActivity(intent);
                        finish();
                        break;

                    default:
                        ToastUtils.showShort(RegisterActivity.this, msg);
                        break;
                }
            }
        });
    }

    /**
     * Opens the agreement screen with no extras; nothing here waits for a result from it.
     */
    public void RegAgreement() {
        // 注册快淘相关协议
        Intent intent = new Intent(RegisterActivity.this,
                RegAgreementActivity.class);
        startActivity(intent);
    }

    public void BusinessAgreement() {
        // 开通快淘商铺相关协议
        Intent intent = new Intent(RegisterActivity.this,
                BusinessAgreementActivity.class);
        startActivity(intent);
    }
}
