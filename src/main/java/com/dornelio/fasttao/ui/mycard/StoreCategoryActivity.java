/*
 * Shows the current store's categories from the server in two levels and returns or acts on the
 * one the user taps. The "getGoodClassify" extra picks which of two category endpoints loadData
 * posts to, and the CASSIFY extra decides what a tap does: store mode saves the pick in shared
 * preferences and returns it as a result, while goods mode opens MainTabActivity with the id.
 * Every fetched list goes through filledData, which copies the items, marks the saved pick and
 * mirrors the copies into the application-wide list, before setData refills mList in place for the
 * adapter.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.GoodsClassifyAdapter;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.SharedPreferencesHelper;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCategoryActivity extends BaseActivity implements
        View.OnClickListener {

    private int checkPos;
    /**
     * Title of the previously picked store category. filledData marks a copied item as checked
     * only when its title equals this exactly; outside store mode it is "", so no row is marked.
     */
    private String check_goods_name = "";
    private LinearLayout mBack = null;
    public static final String GOODSCASSIFY = "goodsCassify";
    public static final String STORECASSIFY = "StoreCassify";
    public static final String CASSIFY = "Cassify";
    public String this_cassify;
    private ListView goodsClassify_listview;
    private GoodsClassifyAdapter adapter;
    /**
     * The list instance the adapter is built on. setData clears and refills this same object
     * rather than replacing it, so the adapter keeps seeing the current items.
     */
    private List<GoodsCategoryBean> mList = new ArrayList<GoodsCategoryBean>();
    private LinearLayout mRight;
    private TextView topbar_title_TextView, common_right_textview;
    /**
     * Read from the "getGoodClassify" extra, defaulting to 0. A value of 1 selects the
     * store-category endpoint and makes every tap return the tapped item as a result.
     */
    private int goodDetailType;
    /**
     * Parent id sent with each request, where "0" means the top level. It changes only on a tap at
     * the top level, so the screen shows at most two levels, and the back handling uses it to tell
     * whether the user has drilled down.
     */
    private String pid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addordelgoods);
        Utils.addPage(this);
        this.initView();
        this.setOnListener();
        goodDetailType = getIntent().getIntExtra("getGoodClassify", 0);
        this_cassify = getIntent().getStringExtra(CASSIFY);
        mList = new ArrayList<GoodsCategoryBean>();
        initCheckData();
        // loadData only starts an asynchronous request, so the adapter is created just below on
        // the same mList before any response arrives; the response later fills that list through
        // setData.
        loadData();
        adapter = new GoodsClassifyAdapter(this, mList);
        goodsClassify_listview.setAdapter(adapter);
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
        topbar_title_TextView.setText("店铺分类");
        common_right_textview = (TextView) findViewById(R.id.common_right_textview);
        common_right_textview.setVisibility(View.GONE);
        mRight = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRight.setVisibility(View.GONE);
        goodsClassify_listview = (ListView) findViewById(R.id.goodsClassify_listview);
    }

    /**
     * (设置监听事件)
     */
    public void setOnListener() {
        mBack.setOnClickListener(this);
        goodsClassify_listview.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                String category_id = adapter.getItem(position).gcategory_id;
                String gcategory_name = adapter.getItem(position).getTitle();
                // In store mode the tapped position and title are saved before any result is set,
                // so initCheckData can mark the same title on the next visit.
                if (STORECASSIFY.equals(this_cassify)) {
                    SharedPreferences.Editor edit = SharedPreferencesHelper
                            .getEditor();
                    edit.putInt("check_goods_pos", position);
                    edit.putString("check_goods_name", gcategory_name);
                    edit.commit();
                }

                // Type 1 and store mode both return the tapped id and name. At the top level this
                // result is set but the screen stays open, and a tap at the second level
                // overwrites it just before finishing.
                if (goodDetailType == 1) {
                    Intent data = new Intent();
                    data.putExtra("category_id", category_id);
                    data.putExtra("gcategory_name", gcategory_name);
                    setResult(RESULT_OK, data);
                } else if (STORECASSIFY.equals(this_cassify)) {
                    Intent data = new Intent();
                    data.putExtra("category_id", category_id);
                    data.putExtra("gcategory_name", gcategory_name);
                    setResult(RESULT_OK, data);
                } else if (GOODSCASSIFY.equals(this_cassify)) {
                    Intent mIntent = new Intent(StoreCategoryActivity.this,
                            MainTabActivity.class);
                    // An empty id is turned into "-1" before parsing; on a top-level tap that
                    // value then also becomes pid below.
                    if (TextUtils.isEmpty(category_id)) {
                        category_id = "-1";
                    }
                    mIntent.putExtra("category_id", Integer.parseInt(category_id));
                    startActivity(mIntent);
                }

                // Example: at the top level, a tap on id "12" sets pid to "12" and fetches its
                // children; a tap on a child then finds pid is not "0" and finishes. An empty id
                // in the store branches leaves pid empty, and loadData then sends no request.
                if ("0".equals(pid)) {
                    pid = category_id;
                    loadData();
                } else {
                    finish();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved pick and re-copies the current mList, so the check mark follows a
        // pick saved while this screen was in the background.
        initCheckData();
        setData(mList);
    }

    /**
     * When no CASSIFY extra was passed, nothing changes and check_goods_name keeps its value. In
     * goods mode the name is cleared so that no row is marked.
     */
    public void initCheckData() {
        if (this_cassify != null) {
            if (this_cassify.equals(StoreCategoryActivity.STORECASSIFY)) {
                checkPos = SharedPreferencesHelper.getSharedPreferences()
                        .getInt("check_goods_pos", 0);
            }

            if (this_cassify.equals(StoreCategoryActivity.STORECASSIFY)) {
                check_goods_name = SharedPreferencesHelper.getSharedPreferences()
                        .getString("check_goods_name", "");

            } else {
                check_goods_name = "";
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setData(mList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When launched with the "from" extra, leaving is refused once pid has moved past the top
        // level, and a toast asks for a subcategory. This forces a child pick after drilling down.
        if (getIntent().getBooleanExtra("from", false)) {
            if (StringUtils.isNull(pid) || "0".equals(pid)) {
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                super.onBackPressed();
            } else {
                ToastUtils.showShort(StoreCategoryActivity.this, "请选择子分类");
            }
        } else {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_layout:
                // The title-bar back button follows the same pid rule as onBackPressed.
                if (getIntent().getBooleanExtra("from", false)) {
                    if (StringUtils.isNull(pid) || "0".equals(pid)) {
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    } else {
                        ToastUtils.showShort(StoreCategoryActivity.this, "请选择子分类");
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }

                break;
            default:
                break;
        }

    }

    private void loadData() {
        // A null or empty pid skips the request entirely and leaves the shown list as it was.
        if (!StringUtils.isNullOrEmpty(pid)) {
            String baseURL;
            // Type 1 asks for store categories and any other value asks for goods categories. Both
            // requests take the same parameters.
            if (goodDetailType == 1) {
                baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=getStoreCategory";
            } else {
                baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=getGoodsCategory";
            }
            RequestParams params = new RequestParams();
            // store_id comes from the current store setting, pid limits the reply to children of
            // that parent, and the two token values go with every request.
            params.put("store_id", SettingLoader.getCurrentStoreId(this));
            params.put("pid", pid);
            params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
            params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
            client.post(baseURL, params, new AsyncHttpResponseHandler() {
                // Callback state that onSuccess fills and onFinish acts on. resultCode stays -1
                // when the body is empty, and if parsing fails after "status" has been read it
                // keeps that status. tempList stays empty when the data array is empty or missing,
                // so setData then clears the list.
                private int resultCode = -1;
                private String msg = "";
                private List<GoodsCategoryBean> tempList = new ArrayList<GoodsCategoryBean>();

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("正在加载,请稍等...");
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    LogUtil.d("content : " + content);
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            resultCode = jsonObject.getInt("status");
                            msg = jsonObject.optString("msg");
                            // Only status 1 yields items. Every other status is left to onFinish,
                            // which shows msg.
                            switch (resultCode) {

                                case 1:
                                    JSONArray jsonarray = jsonObject.getJSONArray("data");
                                    if (jsonarray != null && jsonarray.length() > 0) {
                                        tempList = new ArrayList<GoodsCategoryBean>();
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            GoodsCategoryBean item = new GoodsCategoryBean();
                                            // Each element is handed to GoodsCategoryBean.parse as
                                            // a JSONObject, so the data array is expected to hold
                                            // objects.
                                            item.parse((JSONObject) jsonarray.opt(i));
                                            tempList.add(item);
                                        }
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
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
                    // Status 1 passes the parsed items to setData. -1, 0 and any other status only
                    // show msg in a toast, and msg is "" when the server sent none.
                    switch (resultCode) {
                        case -1:// 错误提示
                            ToastUtils.showShort(StoreCategoryActivity.this, msg);
                            break;
                        case 0:
                            ToastUtils.showShort(StoreCategoryActivity.this, msg);
                            break;
                        case 1:
                            setData(tempList);
                            break;
                        default:

                            ToastUtils.showShort(StoreCategoryActivity.this, msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Refills mList in place with fresh copies from filledData, made before mList is cleared since
     * list may be mList itself. The two branches differ only in the null check on the adapter.
     */
    public void setData(List<GoodsCategoryBean> list) {
        List<GoodsCategoryBean> filled = filledData(list);
        if (FastTaoApplication.getInstance().getmList().isEmpty()) {
            if (mList.size() > 0) {
                mList.clear();
            }
            mList.addAll(filled);
            adapter.notifyDataSetChanged();
        } else {
            mList.clear();
            mList.addAll(filled);// 保存到全局
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds fresh beans copying title, id, store id, status and editable, so each copy starts
     * without a check and gets check 1 only on an exact title match. Example: with
     * check_goods_name "Shoes" and titles ["Bags", "Shoes"], only the second copy is checked; two
     * items with the same title would both be checked.
     */
    private List<GoodsCategoryBean> filledData(List<GoodsCategoryBean> list) {
        List<GoodsCategoryBean> mSortList = new ArrayList<GoodsCategoryBean>();
        for (int i = 0; i < list.size(); i++) {
            GoodsCategoryBean sortModel = new GoodsCategoryBean();
            if (check_goods_name.equals(list.get(i).getTitle())) {
                sortModel.setCheck(1);
            }
            sortModel.setTitle(list.get(i).getTitle());
            sortModel.setGcategory_id(list.get(i).getGcategory_id());
            sortModel.setStore_id(list.get(i).getStore_id());
            sortModel.setStatus(list.get(i).getStatus());
            sortModel.setEditable(list.get(i).getEditable());
            mSortList.add(sortModel);
        }
        // The application-wide list is replaced with these same copies, so it mirrors what this
        // screen shows.
        FastTaoApplication.getInstance().getmList().clear();
        FastTaoApplication.getInstance().getmList().addAll(mSortList); // 保存到全局

        return mSortList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from a screen started with request code GOODSCLASSIFYDATA refetches the
            // current level and keeps pid unchanged.
            case Constant.GOODSCLASSIFYDATA:
                loadData();
                break;
            default:
                break;
        }
    }

}
