/*
 * Feedback screen: the user types text, the remaining allowance out of 500 characters is shown as
 * they type, and the title bar's right-hand text submits it. onClick reads the field and, when it
 * is not empty, feedBckTask posts it with the user id and token pair through client. The response
 * handler keeps the parsed status in its own field so onFinish can pick the result toast once the
 * reply has been handled.
 */
package com.dornelio.fasttao.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.utils.CurrentUserBean;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout title_bar_back_layout;
    private TextView common_right_textview;
    private TextView topbar_title_TextView;
    private EditText contentEditText;
    private TextView idea_wordCount_Control;
    private TextView idea_Clear;

    /**
     * Filled from the EditText on each submit tap, just before it is checked and sent.
     */
    private String fankuiContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        topbar_title_TextView = (TextView) this.findViewById(R.id.topbar_title_TextView);
        topbar_title_TextView.setText("意见反馈");
        common_right_textview = (TextView) this.findViewById(R.id.common_right_textview);
        // On this page the shared title bar's right-hand text acts as the submit button.
        common_right_textview.setText("提交");
        common_right_textview.setOnClickListener(this);
        title_bar_back_layout = (LinearLayout) this.findViewById(R.id.title_bar_back_layout);
        title_bar_back_layout.setOnClickListener(this);

        contentEditText = (EditText) findViewById(R.id.content_EditText);

        idea_wordCount_Control = (TextView) findViewById(R.id.control_wordsize);
        idea_Clear = (TextView) findViewById(R.id.clear_EditText);
        idea_Clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the field also fires afterTextChanged below, so the counter returns to
                // 500.
                contentEditText.setText("");
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 500, e.g. 120 typed characters display 380.
                int len = s.toString().length();
                String str = 500 - len + "";
                idea_wordCount_Control.setText(str);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_layout:
                this.finish();
                break;
            case R.id.common_right_textview:
                fankuiContent = contentEditText.getText().toString();
                // Only a completely empty field is rejected; text made only of spaces passes this
                // length check and is sent.
                if (fankuiContent == null || fankuiContent.length() < 1) {
                    Toast.makeText(this, "反馈内容不能为空...", Toast.LENGTH_SHORT).show();
                } else {
                    feedBckTask(fankuiContent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from the current user id, the feedback text and the stored token pair.
     */
    private void feedBckTask(String string) {
        String url = "https://www.shop.example/index.php?app=api&mod=Shop&act=feedBack";
        RequestParams params = new RequestParams();
        String userid = CurrentUserBean.getInstance().userID;
        params.put("uid", userid);
        params.put("feedback", string);
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(url, params, new AsyncHttpResponseHandler() {
            // Starts at -1 and changes only when a reply's status is parsed.
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("提交中,请稍等...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        // Unparsable JSON or a missing status is treated as -1, which onFinish
                        // reports as failure.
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

                // Only status 1 counts as success; -1 and every other server status show the
                // failure toast.
                switch (resultCode) {
                    case 1:
                        ToastUtils.showShort(FeedbackActivity.this, "反馈成功");
                        break;
                    default:
                        ToastUtils.showShort(FeedbackActivity.this, "反馈失败");
                        break;
                }
            }
        });
    }
}
