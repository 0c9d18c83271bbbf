/*
 * First step of changing the bound phone number: the user types the login password, and the screen
 * checks it through SettingLoader.isPwd before the second screen opens. The typed password goes on
 * as the "pwd" extra to PhoneChangeTwoActivity, which is started with request code 1. When that
 * chain reports RESULT_OK back, this screen passes RESULT_OK to its own caller and closes, so the
 * three screens unwind together.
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
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.ToastUtils;

/**
 * @function 更换手机号第一步：验证登录密码
 */
public class PhoneChangeActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Read only when the next-step button is tapped, and its text is passed on as typed, without
     * trimming.
     */
    private EditText edit_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_change_one);
        // initTitle and initView run after setContentView because both look up views in that
        // layout; before it, findViewById would find nothing.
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
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
    }

    @Override
    public void onClick(View v) {
        // The back layout and the right-hand title layout both route here; any other view id falls
        // to default and does nothing.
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
     * The typed password is checked only against the hash SettingLoader keeps on the device, and
     * no request is made here. An empty field stops before the comparison.
     */
    private void nextStep() {
        String pwd = edit_pwd.getText().toString();
        if(StringUtils.isNullOrEmpty(pwd)){
            ToastUtils.showShort(this, "请输入登录密码");
        }else{
            if(!SettingLoader.isPwd(this, pwd)){
                ToastUtils.showShort(this, "密码不正确");
            }else{
                Intent intent = new Intent(this , PhoneChangeTwoActivity.class);
                // PhoneChangeTwoActivity reads the "pwd" key and forwards it, and the third step
                // sends it as the "password" field.
                intent.putExtra("pwd", pwd);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold, so backing out of the second screen, which finishes without
        // setting a result, leaves this screen open for another try.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
