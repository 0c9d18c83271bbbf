/*
 * Settings screen that sends each row tap to another settings page, the store listing, a version
 * check or sign-out. onCreate sets the layout, initView looks up every row and passes them to
 * setListener, and the single onClick switches on the view id. The version check posts through the
 * static client, reads the reply's status and data into a VersionInfo, and compares it segment by
 * segment with the installed version using hasNewVersion and getVersionNum. Sign-out clears stored
 * store and user values, local preferences and push, then returns to HomePageActivity.
 */
package com.dornelio.fasttao.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.HomePageActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.http.AsyncHttpClient;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.CurrentUserBean;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.SharedPreferencesHelper;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every row shares the one onClick dispatch below.
 */
public class FastTaoSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Back area in the title bar; tapping it only finishes this screen.
     */
    private LinearLayout mBackLayout;
    private LinearLayout set_account_layout = null;// 账户与安全
    private LinearLayout mNotifi_set = null;// 通知
    private LinearLayout mCheckUpdate = null;// 检查更新
    private LinearLayout mSet_score_layout = null;// 给个好评
    private LinearLayout set_function_layout = null;// 功能指南
    private LinearLayout set_welcome_layout = null;// 欢迎界面
    private LinearLayout set_about_layout = null;// 关于我们
    private LinearLayout set_feedback_layout = null;// 意见反馈
    private Button exit_kuitao_btn = null;// 退出快淘

    private TextView common_right_textview = null;
    private TextView topbar_title_TextView = null;

    // 网络请求
    public static AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because every findViewById there reads from it
        // and the later setText and setVisibility calls need the views it returns.
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

        topbar_title_TextView = (TextView) this.findViewById(R.id.topbar_title_TextView);
        topbar_title_TextView.setText(R.string.setting);

        common_right_textview = (TextView) this.findViewById(R.id.common_right_textview);
        // The shared title bar's right-hand text has no use on this page, so it is hidden.
        common_right_textview.setVisibility(View.GONE);

        // 设置账户与安全
        set_account_layout = (LinearLayout) this.findViewById(R.id.set_account_layout);
        // 通知设置
        mNotifi_set = (LinearLayout) this.findViewById(R.id.set_notifi_layout);
        // 给个好评
        mSet_score_layout = (LinearLayout) this.findViewById(R.id.set_score_layout);
        // 功能指南
        set_function_layout = (LinearLayout) this.findViewById(R.id.set_function_layout);
        // 欢迎界面
        set_welcome_layout = (LinearLayout) this.findViewById(R.id.set_welcome_layout);
        // 关于我们
        set_about_layout = (LinearLayout) this.findViewById(R.id.set_about_layout);
        // 意见反馈
        set_feedback_layout = (LinearLayout) this.findViewById(R.id.set_feedback_layout);
        // 检查更新
        mCheckUpdate = (LinearLayout) this.findViewById(R.id.set_update_layout);
        // 退出快淘
        exit_kuitao_btn = (Button) this.findViewById(R.id.exit_kuitao_btn);

        // Listeners are attached only after every field is assigned, since setListener calls a
        // method on each one.
        setListener();
    }

    private void setListener() {
        mBackLayout.setOnClickListener(this);
        set_account_layout.setOnClickListener(this);
        mNotifi_set.setOnClickListener(this);
        mSet_score_layout.setOnClickListener(this);
        set_function_layout.setOnClickListener(this);
        set_welcome_layout.setOnClickListener(this);
        set_about_layout.setOnClickListener(this);
        mCheckUpdate.setOnClickListener(this);
        set_feedback_layout.setOnClickListener(this);
        exit_kuitao_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view registered in setListener; any other id falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.title_bar_back_layout:
                this.finish();
                break;
            case R.id.set_account_layout:
                Intent intent0 = new Intent(this, AccountSettingActivity.class);
                startActivity(intent0);
                break;
            case R.id.set_notifi_layout:
                Intent intent = new Intent(this, NotificationSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.set_score_layout:
                scoreEvent();
                break;
            // The guide row and the welcome row fall through to the same GuideActivity.
            case R.id.set_function_layout:
            case R.id.set_welcome_layout:
                Intent intent1 = new Intent(this, GuideActivity.class);
                startActivity(intent1);
                break;
            case R.id.set_about_layout:
                Intent intent2 = new Intent(this, UsAboutActivity.class);
                startActivity(intent2);
                break;
            // The update row runs updateApp, which asks the server for the latest release.
            case R.id.set_update_layout:
                updateApp();
                break;
            case R.id.set_feedback_layout:
                Intent intent3 = new Intent(this, FeedbackActivity.class);
                startActivity(intent3);
                break;
            case R.id.exit_kuitao_btn:
                // 清除缓存
                exitKuaiTao();
                break;
            default:
                break;
        }
    }

    /**
     * Signs out locally without a server call: clears the stored store and user fields, returns to
     * the home page, then tears down the rest of the session state.
     */
    private void exitKuaiTao() {
        // Each setter is given null for the owner role, the store QR values, the store id and
        // name, and the user id and name.
        SettingLoader.setCurretnStoreOwnerRoleId(this, null);
        SettingLoader.setCurrentStoreQrUrl(this, null);
        SettingLoader.setCurrentSotreQrImg(this, null);
        SettingLoader.setCurrentStoreId(this, null);
        SettingLoader.setCurrentStoreName(this, null);
        SettingLoader.setUserId(this, null);
        SettingLoader.setUserName(this, null);
        Intent intent = new Intent(FastTaoSetActivity.this, HomePageActivity.class);
        // With CLEAR_TOP, an existing HomePageActivity in the task is brought forward and the
        // activities above it, this one included, are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish() only schedules this screen's teardown, so the cleanup below still runs within
        // this same call.
        this.finish();
        // The application-level logout runs only when both a user name and a password are held.
        if (FastTaoApplication.getInstance().getUserName() != null
                && FastTaoApplication.getInstance().getPassword() != null) {
            FastTaoApplication.getInstance().logout();
        }

        // Resets the saved goods selection to position 0 and an empty name; commit writes these
        // synchronously.
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putInt("check_goods_pos", 0);
        edit.putString("check_goods_name", "");
        edit.commit();

        UserManager.cleanUserInfo(getApplicationContext());
        // Push delivery is stopped last, after the stored user info has been cleared.
        JPushInterface.stopPush(getApplicationContext());
    }

    // 退出快淘
    private void exitTask() {
        String url = "https://www.shop.example/index.php?app=api&mod=Oauth&act=logout";
        UserManager.getUserinfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", CurrentUserBean.getInstance().userID);
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(url, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("注销中...");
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

                switch (resultCode) {
                    case -1:
                        break;
                    case 1:
                        ToastUtils.showShort(FastTaoSetActivity.this, msg);
                        Intent intent = new Intent(FastTaoSetActivity.this, HomePageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 0:
                        ToastUtils.showShort(FastTaoSetActivity.this, msg);
                        break;
                    default:
                        ToastUtils.showShort(FastTaoSetActivity.this, msg);
                        break;
                }
            }
        });
    }

    public void checkUpdate() {
        Toast.makeText(getApplicationContext(), "检查更新", Toast.LENGTH_SHORT).show();

        String url = "https://www.shop.example/index.php?app=api&mod=User&act=updateUserInfo";
        RequestParams params = new RequestParams();
        String userid = CurrentUserBean.getInstance().userID;
        params.put("uid", userid);
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(url, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");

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
     * Opens the store page for the given package id through a market link; with no app on the
     * device that handles that scheme, startActivity throws ActivityNotFoundException, which is
     * caught and turned into a toast.
     */
    public void scoreEvent() {
        Uri uri = Uri.parse("market://details?id=com.doit.ehui.activities");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(this, "没有找到应用市场");
        }
    }

    /**
     * Sends only the stored token pair, and offers a download dialog when the server's version is
     * newer than the installed one.
     */
    private void updateApp() {
        String url = "https://www.shop.example/index.php?app=api&mod=Oauth&act=updateApp";
        RequestParams params = new RequestParams();
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(url, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opens before the request and is closed at the end of
                // onSuccess or in onFailure.
                showProgress("正在检测更新...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.e(content);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");

                        // Only status 1 carries a data object with version details; any other
                        // status closes the progress without a message.
                        if (resultCode == 1) {
                            jsonObject = jsonObject.getJSONObject("data");
                            VersionInfo remoteVInfo = new VersionInfo();
                            remoteVInfo.parser(jsonObject);
                            // The installed version name is compared with the server's; an equal
                            // or older remote version shows nothing.
                            String localversionName = Utils.getLocalAppVersion(FastTaoSetActivity.this);

                            if (hasNewVersion(remoteVInfo, localversionName)) {
                                UpdateDialog updateDialog = new UpdateDialog(
                                        FastTaoSetActivity.this);
                                // The message puts the remote version in %1$s and its description
                                // in %2$s, with a line break between them.
                                updateDialog
                                        .setCustomTitle("有新版本")
                                        .setMessage(
                                                String.format("发现新版本,版本号:%1$s,是否立即更新\n%2$s",
                                                        remoteVInfo.getVersion(),
                                                        remoteVInfo.getDescribe()))
                                        .setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Update now is the dialog's negative button; it
                                                // passes the remote URL from VersionInfo to
                                                // AppDownload.
                                                new AppDownload().downloadFile(FastTaoSetActivity.this, remoteVInfo.getUrl());
                                            }
                                        }).setPositiveButton("稍后提醒", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The later button only closes the dialog, so the prompt
                                        // comes back the next time the row is tapped.
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply or missing field is logged and treated as status -1,
                        // so no dialog appears.
                        resultCode = -1;
                        e.printStackTrace();

                    }
                }
                // Reached for empty, parsed and unparsable bodies alike, so the success path
                // closes the progress after any dialog has been shown.
                dismissProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                // A failed request closes the progress and shows a network prompt instead of a
                // dialog.
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }
        });
    }

    /**
     * Compares two versions as four numeric segments from left to right, and the first unequal
     * segment decides. Example: local 1.9.0 gives [1,9,0,0] and remote 1.10 gives [1,10,0,0];
     * segment 0 ties, segment 1 has 9 < 10, so the result is true, where a plain string comparison
     * would rank 1.9 higher.
     */
    private boolean hasNewVersion(VersionInfo remoteVInfo, String localversionName) {
        boolean hasNew = false;
        int[] localversionnum = getVersionNum(localversionName);
        int[] remoteversionnum = getVersionNum(remoteVInfo.getVersion());
        // getVersionNum always returns four entries, so both arrays have this length.
        for (int i = 0; i < localversionnum.length; i++) {
            System.out.println("" + localversionnum[i] + " " + remoteversionnum[i]);
            if (localversionnum[i] < remoteversionnum[i]) {
                hasNew = true;
                break;
            } else if (localversionnum[i] > remoteversionnum[i]) {
                // A higher local segment ends the scan with false and later segments no longer
                // count, e.g. local 2.0 against remote 1.5.9.
                break;
            } else if (localversionnum[i] == remoteversionnum[i]) {
                continue;
            }
        }
        // If all four segments tie, hasNew is still false here, so an equal version is not
        // reported as new.
        return hasNew;
    }

    /**
     * 将版本号拆分为四段数字，缺失或无法解析的段记为0
     */
    public static int[] getVersionNum(String version) {
        int[] versionIntArray = {0, 0, 0, 0};
        // split takes a regular expression, so the dot is escaped; an unescaped dot would match
        // every character.
        String[] versionStringArray = version.split("\\.");
        int len = versionStringArray.length;
        // Always fills exactly four slots: extra segments are dropped, so 2.0.1.5.9 gives
        // [2,0,1,5], and 3.1 gives [3,1,0,0].
        for (int i = 0; i < 4; i++) {
            if (i < len) {
                try {
                    // For example, 1.2.3-beta fails on its third segment and gives [1,2,0,0].
                    versionIntArray[i] = Integer.parseInt(versionStringArray[i]);
                } catch (Exception e) {
                    versionIntArray[i] = 0;
                }
            } else {
                versionIntArray[i] = 0;
            }
        }
        return versionIntArray;
    }


}
