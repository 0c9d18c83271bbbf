/*
 * Edits one text value passed in by the caller and hands it back as an activity result. Intent
 * extras set the title ("title"), the starting text ("data"), a phone-style keyboard ("isNumber")
 * and the maximum number of lines ("lines", default 1). The save button in the title bar returns
 * the text under "data" with RESULT_OK, while back closes without setting a result.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.utils.ToastUtils;

public class StoreDataSetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private TextView mTitle;
    private EditText editText;
    private LinearLayout mRightLayout;
    private TextView mCommon_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_set);
        initTitle();
        Intent intent = getIntent();
        boolean isNumber = intent.getBooleanExtra("isNumber", false);
        String defaultValue = intent.getStringExtra("data");
        int lines = intent.getIntExtra("lines", 1);
        editText = (EditText) findViewById(R.id.editText1);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        if (isNumber) {
            // TYPE_CLASS_PHONE brings up a dial-pad keyboard for numeric values such as phone
            // numbers.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        editText.setMaxLines(lines);
        editText.setText(defaultValue);

    }

    private void initTitle() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mBackLayout.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText(getIntent().getStringExtra("title"));
        mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setOnClickListener(this);
        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setText("保存");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                editText.setText("");
                break;
            case R.id.title_bar_back_layout:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.title_bar_right_layout:
                String content = editText.getText().toString();
                // Input that StringUtils.isNull rejects gets a toast and the screen stays open, so
                // the caller never receives such a value with RESULT_OK.
                if (StringUtils.isNull(content)) {
                    ToastUtils.showShort(StoreDataSetActivity.this, "请输入内容");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", content);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }

}
