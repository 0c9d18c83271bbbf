/*
 * Shows the current store's goods grouped by category in an expandable list and offers the ways to
 * add goods. getGroupStoreListTask is the central loader. It runs on create, on pull-down refresh,
 * on Enter in the search box, on the clear button, after the category picker returns and on resume
 * when needRefresh is set. Its response handler refills groupData and childData in place, because
 * StoreExpandListAdapter holds those same lists, and then its onFinish sets the empty-state view
 * and expands every group. The title bar's right button opens a popup of add actions. A barcode
 * scan ends in scanBarCodeTask, which always opens AddGoodDetailActivity. The photo path runs
 * ShowPickDialog2, then request 1 or 2, then startPhotoZoom, then request 3, and ends in
 * setPicToView.
 */
package com.dornelio.android.fasttao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dornelio.fasttao.adapter.GoodsListAdapter;
import com.dornelio.fasttao.adapter.StoreExpandListAdapter;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.bean.StoreCategory;
import com.dornelio.fasttao.common.Configs;
import com.dornelio.fasttao.dao.OnPictureIntentResultListener;
import com.dornelio.fasttao.dao.OpenPicModeDAO;
import com.dornelio.fasttao.dao.PickerMethod;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.httpUtils.AsyncLoader;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.sqlite.BusinessCache;
import com.dornelio.fasttao.ui.store.AddGoodDetailActivity;
import com.dornelio.fasttao.ui.store.AddVoucherActivity;
import com.dornelio.fasttao.ui.store.GoodsClassifyActivity;
import com.dornelio.fasttao.ui.store.MoreAddActivity;
import com.dornelio.fasttao.utils.CurrentUserBean;
import com.dornelio.fasttao.utils.ImageUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;
import com.dornelio.fasttao.views.PullToRefreshView;
import com.dornelio.fasttao.views.ShareMenueDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, picture-mode callback and pull-to-refresh header listener, so
 * every button and popup row comes back to onClick, and a pull comes back to onHeaderRefresh.
 */
public class TabStoreActivity extends BaseActivity
        implements View.OnClickListener, OpenPicModeDAO, PickerMethod, PullToRefreshView.OnHeaderRefreshListener {

    private TextView topbar_title_TextView;

    private ListView goods_listview;
    private ExpandableListView goods_expandlistview;
    private LinearLayout mBack_textView;
    private LinearLayout mCommon_right_btn;
    private TextView mRightIcon;
    private Drawable drawable;
    /**
     * Read by the empty-state checks in getGroupStoreListTask and bound to goods_listview by
     * loadSqlData; it starts empty and is never replaced.
     */
    private List<GoodsBean> mList = new ArrayList<GoodsBean>();
    private GoodsListAdapter mAdapter = null;
    /**
     * Parallel to childData: entry i holds category i under GROUP_TITLE, and childData entry i
     * holds that category's goods, each under CHILD_TITLE. Both lists must always grow and shrink
     * together.
     */
    private List<Map<String, StoreCategory>> groupData = new ArrayList<Map<String, StoreCategory>>();
    /**
     * Passed by reference to storeAdapter in initView, so it is only cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<List<Map<String, GoodsBean>>> childData = new ArrayList<List<Map<String, GoodsBean>>>();
    private StoreExpandListAdapter storeAdapter;
    public static final String GROUP_TITLE = "GROUP_TITLE";
    public static final String CHILD_TITLE = "CHILD_TITLE";
    /**
     * Content Uri of the empty MediaStore row made before the camera launches; request code 2
     * reads the photo back through it, because the camera writes there rather than into the result
     * Intent.
     */
    private Uri imageFileUri;
    /**
     * Fixed file in the app cache directory: each crop overwrites it, AddGoodDetailActivity
     * receives its path, and uploadImageTask sends it as the "photo" part.
     */
    private File profileImgFile;
    private LinearLayout default_store;
    private TextView shopping_tip_textview, no_shopping_tip_textview, clear_shopping_tip_textview;
    private Button add_shopping_btn;
    private ShareMenueDialog dialog;
    private ImageButton btn_clear;
    PullToRefreshView pullToRefreshView;
    /**
     * Built lazily on the first press of the right title button and reused afterwards, so its row
     * listeners are registered once.
     */
    private PopupWindow popup;
    private View conversation_options_whole_bg;
    private LinearLayout conversation_scanning_layout;
    private LinearLayout conversation_camera_layout;
    private LinearLayout conversation_batch_layout;
    private LinearLayout vouchers_layout;
    private EditText key_input;
    private BusinessCache mBusinessCache;
    /**
     * Static, so it is shared across instances; set from the "defaultView" extra, which defaults
     * to 0.
     */
    public static int defaultView = 0;
    /**
     * searchkey is sent as "key" only when non-empty; gcategory_name is the name the category
     * picker returned, shown in the "no goods" tip.
     */
    private String searchkey, gcategory_name = "";
    /**
     * Kept as a String because it goes straight into the request; "-1" asks for every category,
     * and the int extra is turned into text with + "".
     */
    private String category_id = "-1";//分类
    /**
     * Static flag that other screens can raise; onResume consumes it once by running a refresh and
     * then resetting it.
     */
    public static boolean needRefresh = false;
    /**
     * Request code for CaptureActivity, answered in onActivityResult only when the result code is
     * 1.
     */
    private static final int SCAN_REQUEST = 10011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabstore);
        Utils.addPage(this);
        //验证更新
        UmengUpdateAgent.update(this);
        Intent intent = getIntent();
        // With no extras, defaultView is 0 and category_id becomes "-1" (all categories).
        defaultView = intent.getIntExtra("defaultView", 0);
        category_id = intent.getIntExtra("category_id", -1) + "";
        // initView must run before getGroupStoreListTask, because the response handler touches
        // storeAdapter, default_store and pullToRefreshView, all of which it assigns.
        initView();
        setOnListener();
        mBusinessCache = new BusinessCache(this);
        getGroupStoreListTask();

    }

    private void initView() {
        mBack_textView = (LinearLayout) findViewById(R.id.title_bar_left_layout);
        mCommon_right_btn = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightIcon = (TextView) findViewById(R.id.common_right_textview);
        topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
        shopping_tip_textview = (TextView) findViewById(R.id.shopping_tip_textview);
        no_shopping_tip_textview = (TextView) findViewById(R.id.no_shopping_tip_textview);
        clear_shopping_tip_textview = (TextView) findViewById(R.id.clear_shopping_tip_textview);
        topbar_title_TextView.setText(R.string.main_bottom_bar_store);

        add_shopping_btn = (Button) findViewById(R.id.add_shopping_btn);
        default_store = (LinearLayout) findViewById(R.id.default_store);
        goods_listview = (ListView) findViewById(R.id.goods_listview);
        goods_expandlistview = (ExpandableListView) findViewById(R.id.goods_expandlistview);
        //分割线
        goods_expandlistview.setDivider(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.line_icon)));
        // Converts 0.5 dp to pixels for the current screen density, so the line keeps the same
        // physical thickness.
        goods_expandlistview.setDividerHeight(Utils.dip2px(this, 0.5f));
        // Hands the adapter the very list objects that the response handler later clears and
        // refills.
        storeAdapter = new StoreExpandListAdapter(TabStoreActivity.this, groupData, childData, goods_expandlistview);
        goods_expandlistview.setAdapter(storeAdapter);
        profileImgFile = new File(getCacheDir(), "headphoto_");
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        // Turns on only the pull-down header; there is no footer, so there is no load-more.
        pullToRefreshView.setHeaderFooterView(true, false);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        key_input = (EditText) findViewById(R.id.key_input);
        btn_clear = (ImageButton) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        // Pressing Enter runs a search with the current text; checking for ACTION_DOWN makes one
        // key press start a single request instead of one on down and one on up.
        key_input.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchkey = key_input.getText().toString();
                    getGroupStoreListTask();
                    // Returning true consumes the Enter key, so the EditText does not also insert
                    // a line break.
                    handled = true;
                }
                return handled;

            }
        });
        // Shows the clear button only while the box has text; typing by itself never starts a
        // search.
        key_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_clear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadSqlData() {
        // Binds mList to the plain list view through a new GoodsListAdapter each call.
        mAdapter = new GoodsListAdapter(TabStoreActivity.this, mList);
        goods_listview.setAdapter(mAdapter);
    }

    protected void onResume() {
        super.onResume();
        // Refreshes with the category and search key already in place, then lowers the flag so the
        // next resume does not reload again.
        if (needRefresh) {
            onHeaderRefresh(pullToRefreshView);
            needRefresh = false;
        }
        MobclickAgent.onResume(this);//友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计
    }

    private void setOnListener() {
        mBack_textView.setOnClickListener(this);
        mCommon_right_btn.setOnClickListener(this);
        add_shopping_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One handler for the title bar, the add button, the clear button and the popup rows,
        // which are registered inside showWindow.
        switch (view.getId()) {
            case R.id.btn_clear:
                // After the text is cleared, searchkey reads back as "", so the reload leaves out
                // the key parameter and lists the whole category again.
                key_input.setText("");
                searchkey = key_input.getText().toString();
                getGroupStoreListTask();
                break;
            case R.id.add_shopping_btn://添加
                Intent intent_detail = new Intent(TabStoreActivity.this, MoreAddActivity.class);
                startActivity(intent_detail);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case R.id.conversation_scanning_layout:
                Intent intent_scanning = new Intent(TabStoreActivity.this, CaptureActivity.class);
                // The scanner's answer is handled in onActivityResult, ahead of the RESULT_OK
                // switch.
                startActivityForResult(intent_scanning, SCAN_REQUEST);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case R.id.conversation_camera_layout:
                Intent i = new Intent(this, AddGoodDetailActivity.class);
                // Asks AddGoodDetailActivity to start by getting a picture.
                i.putExtra("getPicFrist", true);
                startActivity(i);
                break;
            case R.id.more_upload_layout://批量上传
                Intent intent_more = new Intent(TabStoreActivity.this, MoreAddActivity.class);
                startActivity(intent_more);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case R.id.vouchers_layout://代金券
                Intent intent_vouchers = new Intent(TabStoreActivity.this, AddVoucherActivity.class);
                startActivity(intent_vouchers);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case R.id.title_bar_right_layout:
                // Turns the plus icon 45 degrees about its centre; setFillAfter keeps it turned
                // until the popup's dismiss listener turns it back from 45 to 0.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 45, mRightIcon.getWidth() / 2, mRightIcon.getHeight() / 2);
                rotateAnimation.setDuration(500);
                rotateAnimation.setFillAfter(true);
                mRightIcon.startAnimation(rotateAnimation);
                showWindow(mRightIcon);
                break;
            case R.id.title_bar_left_layout:
                Intent intent = new Intent(TabStoreActivity.this, GoodsClassifyActivity.class);
                intent.putExtra("Cassify", "StoreCassify");
                // The picker returns a category_id and gcategory_name under request code 10010,
                // which reloads the list.
                startActivityForResult(intent, 10010);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            default:
                break;
        }
    }

    private void showWindow(View parent) {
        // Inflation and listener setup run only once; later calls reuse the same PopupWindow and
        // only show it again.
        if (popup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.conversation_options_bar, null);
            conversation_options_whole_bg = view.findViewById(R.id.conversation_options_whole_bg);
            conversation_scanning_layout = (LinearLayout) view.findViewById(R.id.conversation_scanning_layout);
            conversation_scanning_layout.setOnClickListener(this);
            conversation_camera_layout = (LinearLayout) view.findViewById(R.id.conversation_camera_layout);
            conversation_camera_layout.setOnClickListener(this);
            conversation_batch_layout = (LinearLayout) view.findViewById(R.id.more_upload_layout);
            conversation_batch_layout.setOnClickListener(this);
            vouchers_layout = (LinearLayout) view.findViewById(R.id.vouchers_layout);
            vouchers_layout.setOnClickListener(this);
            // The popup fills the screen, so conversation_options_whole_bg covers everything
            // outside the menu rows, and a tap on it closes the popup.
            popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // With focus, the popup takes the key and touch events, so the widgets under it do not
            // react while it is open.
            popup.setFocusable(true);//设置为true 不会出现pop下面的控件
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    RotateAnimation rotateAnimation = new RotateAnimation(45, 0, mRightIcon.getWidth() / 2, mRightIcon.getHeight() / 2);
                    rotateAnimation.setDuration(500);
                    rotateAnimation.setFillAfter(true);
                    mRightIcon.startAnimation(rotateAnimation);
                }
            });
            // A non-null background lets the PopupWindow respond to outside touches and to the
            // back key on older platform versions.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside the popup window closes it and resets the title icon's
                    // background to the plus drawable.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popup.dismiss();
                        mRightIcon.setBackgroundResource(R.drawable.icon_add);
                        return true;
                    }
                    return false;
                }
            });
            conversation_options_whole_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    mRightIcon.setBackgroundResource(R.drawable.icon_add);
                }
            });
        }
        // Guards against calling showAsDropDown on a popup that is already showing; the popup
        // appears 30 px right of and below the icon.
        if (!popup.isShowing()) {
            popup.showAsDropDown(parent, 30, 30);
        }
    }

    @Override
    public void loadData(int flag) {

    }

    @Override
    public void openMode(int whichButton) {
        // 0 picks from the gallery, 1 takes a photo; any other value does nothing.
        switch (whichButton) {
            case 0:
                PicListener picListener = new PicListener();
                startPicture(picListener);
                break;
            case 1:
                CameraListener cameraListener = new CameraListener();
                startCamera(cameraListener);
                break;
        }
    }

    private class PicListener implements OnPictureIntentResultListener {

        @Override
        public void onPictureIntentResult(Bitmap bitmap) {
            Utils.zoomBitmapF(bitmap, 480, 480);
            // Frees the source bitmap's pixels once the scaling call returns; the bitmap must not
            // be drawn after this.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        @Override
        public void OnException(Exception e) {

        }
    }

    private class CameraListener implements OnPictureIntentResultListener {

        @Override
        public void onPictureIntentResult(Bitmap bitmap) {
            Utils.zoomBitmapF(bitmap, 480, 480);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        @Override
        public void OnException(Exception e) {

        }
    }

    /**
     * 取消分享
     */
    @Override
    protected void onDestroy() {
        // Stops the sharing SDK before the activity is torn down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * 店铺数据请求
     */
    private void getStoreListTask() {
        String baseURL = "https://api.shop.example/index.php?app=api&mod=Shop&act=getStoreGoods";
        RequestParams params = new RequestParams();
        // Every store request identifies the store by SettingLoader's current store id and signs
        // with the user's oauth token pair.
        params.put("store_id", SettingLoader.getCurrentStoreId(this));
        params.put("cate_id", "cate_id");
        params.put("lat", "");
        params.put("lng", "");
        params.put("location", "");
        params.put("sort", "");
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            // Starts at -1, so an empty or unparsable body falls through to the -1 branch in
            // onFinish.
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed in both onFailure and onFinish.
                showProgress("正在加载数据,请稍等...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Only the status and the telphone field are taken from the response;
                        // telphone is stored in the CurrentUserBean singleton.
                        resultCode = jsonObject.getInt("status");
                        CurrentUserBean.getInstance().telPhone = jsonObject.getString("telphone");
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
                //没有网络的情况
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Status 1 stays quiet, 0 shows the register_fail string, and -1 or any other
                // value shows msg.
                switch (resultCode) {
                    case -1:
                        ToastUtils.showShort(TabStoreActivity.this, msg);
                        break;
                    case 0:
                        ToastUtils.showShort(TabStoreActivity.this, getResources().getString(R.string.register_fail));
                        break;
                    case 1:
                        break;
                    default:
                        ToastUtils.showShort(TabStoreActivity.this, msg);
                        break;
                }

            }
        });
    }

    /**
     * 店铺分类数据请求
     */
    private void getGroupStoreListTask() {
        String baseURL;
        // category_id "-1" selects all categories.
        if (category_id.equals("-1")) {
            baseURL = "https://api.shop.example/index.php?app=api&mod=Shop&act=getStoreGoods";
        } else {
            baseURL = "https://api.shop.example/index.php?app=api&mod=Shop&act=getStoreGoods";

        }
        RequestParams params = new RequestParams();
        params.put("store_id", SettingLoader.getCurrentStoreId(this));
        // Sent as-is, so a picker result arrives as the chosen id and a cleared filter arrives as
        // "-1".
        params.put("gcategory_id", category_id);
        // A null or empty searchkey leaves out the "key" field, so the server returns the category
        // unfiltered.
        if (!TextUtils.isEmpty(searchkey)) {
            params.put("key", searchkey);
        }
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        // The lists are cleared only on status 1, so a status 0 or -1 response
                        // keeps the previous goods until onFinish decides what to do.
                        if (resultCode == 1) {
                            // Cleared in place, not replaced, because storeAdapter reads these
                            // same list objects.
                            groupData.clear();
                            childData.clear();
                            // Each category object has a title, a gcategory_id and a "data" array
                            // of its goods. For example, two categories with 3 and 0 goods give
                            // groupData size 2 and childData sizes 3 and 0.
                            JSONArray jsonArray = jsonObject.getJSONArray("categorys");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonSubObject = jsonArray.getJSONObject(i);
                                StoreCategory bean = new StoreCategory();
                                bean.title = jsonSubObject.getString("title");
                                bean.gcategory_id = jsonSubObject.getString("gcategory_id");
                                Map<String, StoreCategory> groupMap = new HashMap<String, StoreCategory>();
                                groupMap.put(GROUP_TITLE, bean);
                                List<Map<String, GoodsBean>> childList = new ArrayList<Map<String, GoodsBean>>();
                                JSONArray dataArray = jsonSubObject.getJSONArray("data");
                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject jsonSubObject2 = dataArray.getJSONObject(j);
                                    GoodsBean subBean = new GoodsBean();
                                    subBean.goods_id = jsonSubObject2.getString("goods_id");
                                    subBean.store_id = jsonSubObject2.getString("store_id");
                                    // gcategory_id is optional on each good: if it is missing, the
                                    // error is logged and the field stays unset. Any other missing
                                    // key throws out to the outer catch, which stops parsing and
                                    // sets resultCode to -1.
                                    try {
                                        subBean.gcategory_id = jsonSubObject2.getString("gcategory_id");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    subBean.uid = jsonSubObject2.getString("uid");
                                    subBean.goods_name = jsonSubObject2.getString("goods_name");
                                    subBean.goods_logo = jsonSubObject2.getString("goods_logo");
                                    subBean.closed = jsonSubObject2.getString("closed");
                                    subBean.add_time = jsonSubObject2.getString("add_time");
                                    subBean.price = jsonSubObject2.getString("price");
                                    subBean.old_price = jsonSubObject2.getString("old_price");
                                    subBean.quantity = jsonSubObject2.getString("quantity");
                                    subBean.is_promoting = jsonSubObject2.getString("is_promoting");
                                    subBean.is_spreading = jsonSubObject2.getString("is_spreading");
                                    subBean.visit_count = jsonSubObject2.getString("visit_count");
                                    subBean.order_count = jsonSubObject2.getString("order_count");
                                    subBean.used_count = jsonSubObject2.getString("used_count");
                                    subBean.qrcode_url = jsonSubObject2.getString("qrcode_url");
                                    subBean.qrcode_image = jsonSubObject2.getString("qrcode_image");
                                    subBean.invite_message = jsonSubObject2.getString("invite_message");
                                    subBean.goods_logo_url = jsonSubObject2.getString("goods_logo_url");
                                    Map<String, GoodsBean> childMap = new HashMap<String, GoodsBean>();
                                    childMap.put(CHILD_TITLE, subBean);
                                    childList.add(childMap);
                                }
                                // Group and child lists are added together so index i in each
                                // refers to the same category.
                                groupData.add(groupMap);
                                childData.add(childList);
                            }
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
                //没有网络的情况
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (defaultView != 1) {
                    if (defaultView == 0) {
                        default_store.setVisibility(View.VISIBLE);
                    } else {
                        if (mList.size() <= 0 && childData.size() <= 0) {
                            default_store.setVisibility(View.GONE);
                        } else {
                            default_store.setVisibility(View.GONE);
                        }
                    }
                }
                // && binds tighter than ||. The empty-state view is hidden when either mList or
                // childData has entries and shown otherwise, whatever the defaultView branch above
                // set. For example, two parsed categories give childData.size() 2, so it is
                // hidden.
                if (mList != null && mList.size() > 0 || childData != null && childData.size() > 0) {
                    default_store.setVisibility(View.GONE);
                } else {
                    default_store.setVisibility(View.VISIBLE);
                }
                // Stops the pull-down spinner on every outcome, before the status is examined.
                pullToRefreshView.onHeaderRefreshComplete();
                switch (resultCode) {
                    case -1:
                        storeAdapter.notifyDataSetChanged();
                        ToastUtils.showShort(TabStoreActivity.this, getResources().getString(R.string.network_error));
                        break;
                    // Status 0 empties both lists and shows the empty view with the chosen
                    // category's name. The clear tip then resets category_id to "-1" and reloads
                    // every category.
                    case 0:
                        groupData.clear();
                        childData.clear();
                        storeAdapter.notifyDataSetChanged();
                        ToastUtils.showShort(TabStoreActivity.this, "暂无数据");
                        default_store.setVisibility(View.VISIBLE);
                        no_shopping_tip_textview.setVisibility(View.VISIBLE);
                        no_shopping_tip_textview.setText(gcategory_name);
                        // A new listener replaces the old one on each status 0 response, so only
                        // one reload runs per tap.
                        clear_shopping_tip_textview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                category_id = "-1";
                                getGroupStoreListTask();
                            }
                        });
                        break;
                    // Notifies the adapter first, so getGroupCount reflects the new data, then
                    // opens every category so its goods are visible without tapping.
                    case 1:
                        no_shopping_tip_textview.setVisibility(View.GONE);
                        storeAdapter.notifyDataSetChanged();
                        for (int i = 0; i < storeAdapter.getGroupCount(); i++) {
                            goods_expandlistview.expandGroup(i);
                        }
                        break;
                    default:
                        ToastUtils.showShort(TabStoreActivity.this, getResources().getString(R.string.network_error));
                        break;
                }
            }
        });
    }

    public void ShowPickDialog2() {
        final String shareDialogTitle = getString(R.string.select_get_pic_mode);
        // Choice 0 opens the gallery under request code 1; choice 1 starts the camera under
        // request code 2.
        MMAlert.showAlert(this, shareDialogTitle, getResources().getStringArray(R.array.select_pic_mode_array), null,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0://相册
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, 1);
                                break;
                            case 1://相机
                                //用于保存调用相机拍照后所生成的文件
                                try {
                                    // Inserts an empty image row to get a Uri for the camera to
                                    // write its full-size photo into; a null Uri or any exception
                                    // means no row could be made, and a toast reports it.
                                    imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            new ContentValues());
                                    if (imageFileUri != null) {
                                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                                        // Launches the camera only when Utils.isIntentSafe
                                        // approves the intent, and otherwise reports that there is
                                        // no camera app.
                                        if (Utils.isIntentSafe(TabStoreActivity.this, i)) {
                                            startActivityForResult(i, 2);
                                        } else {
                                            Toast.makeText(TabStoreActivity.this, getString(R.string.dont_have_camera_app),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(TabStoreActivity.this, getString(R.string.cant_insert_album), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(TabStoreActivity.this, getString(R.string.cant_insert_album), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码结果：CaptureActivity 以 resultCode 1 返回 extra "code"
        if (requestCode == SCAN_REQUEST && resultCode == 1) {
            scanBarCodeTask(data.getStringExtra("code"));
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery pick: the chosen image's Uri goes straight to cropping.
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        startPhotoZoom(uri);
                    }

                    break;
                // Camera result: the returned Intent is not used, because the photo was written to
                // imageFileUri; that Uri is only lost if the row insert failed.
                case 2:
                    if (imageFileUri != null) {
                        String picPath = Utils.getPicPathFromUri(imageFileUri, this);
                        int degree = 0;
                        if (!TextUtils.isEmpty(picPath)) {
                            // degree stays 0 when the path cannot be resolved.
                            degree = ImageUtil.readPictureDegree(picPath);
                        }

                        Matrix matrix = new Matrix();
                        if (degree != 0) {
                            matrix.preRotate(degree);// 顺时针旋转degree度
                        }

                        // Crops from a file Uri when imageFileUri resolves to a path, and
                        // otherwise from the content Uri itself.
                        Uri uri = TextUtils.isEmpty(picPath) ? imageFileUri : Uri.fromFile(new File(picPath));
                        startPhotoZoom(uri);
                    } else {
                        Toast.makeText(TabStoreActivity.this, "图片获取异常", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Crop result: the cropped bitmap comes back in the extras because startPhotoZoom
                // asked for return-data.
                case 3:
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;
                case 10010:
                    // The category picker returns the id as a String extra, which replaces the
                    // "-1" default and filters the next request.
                    category_id = data.getStringExtra("category_id");
                    gcategory_name = data.getStringExtra("gcategory_name");
                    getGroupStoreListTask();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 按扫到的条码查询商品，带入添加商品页（查不到时只带条码）
     */
    private void scanBarCodeTask(final String code) {
        RequestParams params = new RequestParams();
        params.put("store_id", SettingLoader.getCurrentStoreId(this));
        params.put("code", code);
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(Configs.SCANBARCODE, params, new AsyncHttpResponseHandler() {
            // Built before the response arrives so onFinish can open AddGoodDetailActivity with
            // whatever onSuccess added.
            private Intent intent = new Intent(TabStoreActivity.this, AddGoodDetailActivity.class);
            private String msg = "";

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // On status 1 the product's name, logo and price go into the intent and are
                    // also saved to BusinessCache; on any other status only the server's msg is
                    // kept.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        intent.putExtra("goods_name", data.getString("goods_name"));
                        intent.putExtra("goods_logo", data.getString("goods_logo"));
                        intent.putExtra("price", data.getString("price"));
                        // The GoodsBean keeps just name, price and logo; its other fields are null
                        // and its last argument is 0.
                        mBusinessCache.saveGoods(new GoodsBean(data.getString("goods_name"), null, null, null,
                                data.getString("price"), null, data.getString("goods_logo"), null, null, 0));
                    } else {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The server message is shown only when a non-success status supplied one.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showShort(TabStoreActivity.this, msg);
                }
                // The scanned code always travels as "sku", so even an unknown barcode opens the
                // add screen with the code filled in.
                intent.putExtra("sku", code);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startPhotoZoom(Uri uri) {

        // Asks a crop activity for a 1:1 square scaled to 400x400 px. With return-data true, the
        // bitmap comes back in the result extras under "data", answered under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Intent picdata) {

        // Without extras there is no bitmap to use, and nothing happens.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            drawable = new BitmapDrawable(photo);
            try {
                // Writes the crop as JPEG at quality 100 into profileImgFile, overwriting the
                // previous crop.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(profileImgFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The upload_photo_fail toast appears only when profileImgFile does not exist after
            // the write.
            boolean exit = profileImgFile.exists();
            if (!exit) {
                showToast(R.string.upload_photo_fail);
            } else {
                Intent intent = new Intent(this, AddGoodDetailActivity.class);
                // The path and bitmap go to AddGoodDetailActivity through its static fields, set
                // before startActivity so the new screen can read them.
                AddGoodDetailActivity.mBitmapPath = profileImgFile.getAbsolutePath();
                AddGoodDetailActivity.mBitmap = photo;
                startActivity(intent);
            }
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, this.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * 上传图片
     */
    public class uploadImageTask extends AsyncLoader<Object, Object, String> {
        /**
         * progressString is passed to AsyncLoader together with the context.
         */
        public uploadImageTask(Context context, String progressString) {
            super(context, progressString);
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            try {
                Map<String, File> files = new HashMap<String, File>();
                // The cropped image goes up as the multipart field "photo".
                files.put("photo", profileImgFile);
                result = PostFile.post("https://api.shop.example/index.php?app=api&mod=Shop&act=create", getParams(params), files);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The varargs are ignored; only the oauth token pair is sent next to the file.
         */
        private Map<String, String> getParams(Object... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
            map.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
            return map;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    Log.d("test", "-------head result=" + result);
                    JSONObject object = new JSONObject(result);
                    // optString turns a missing status into "", so only a literal "1" counts as
                    // success.
                    String status = object.optString("status");
                    if ("1".equals(status)) {
                        ToastUtils.showShort(TabStoreActivity.this, "上传成功！");
                        // On success the local Constant.store_logo file is deleted.
                        Constant.store_logo.delete();
                    } else {
                        // On failure the server's "data" text is shown as the message.
                        ToastUtils.showShort(TabStoreActivity.this, object.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(TabStoreActivity.this, "上传失败！");
                }
            } else {
                ToastUtils.showShort(TabStoreActivity.this, "上传失败！");
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        //默认刷新
        getGroupStoreListTask();
    }
}
