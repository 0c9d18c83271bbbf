/*
 * Shows the goods of one store category in a list, loaded with a single POST when the activity is
 * created. The category id comes from the "category_id" intent extra, -1 when missing, and is sent
 * as text together with the current store id and the user's tokens. onSuccess parses each item of
 * the "data" array into a GoodsBean and appends it to the list the adapter was built on. onFinish
 * then refreshes the adapter and picks a toast from the status code.
 */
package com.dornelio.fasttao.ui.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.ClassifyAdapter;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyDetailActivity extends BaseActivity {

    /**
     * The adapter is given this same list instance, so appended items appear after
     * notifyDataSetChanged. Nothing in the shown code clears the list.
     */
    private List<GoodsBean> list = new ArrayList<GoodsBean>();
    private ListView goods_listview = null;
    private ClassifyAdapter adapter = null;
    private int category_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifydetail_list);
        // Defaults to -1 when the extra is missing, and the server is then sent "-1".
        category_id = getIntent().getIntExtra("category_id", -1);
        initView();
        // The adapter is created after initView so goods_listview exists, and before loadDataTask
        // so that onFinish has an adapter to notify.
        adapter = new ClassifyAdapter(this, list);
        goods_listview.setAdapter(adapter);
        loadDataTask();
    }

    private void initView() {
        goods_listview = (ListView) findViewById(R.id.goods_listview);
    }

    private void loadDataTask() {
        String baseURL = "https://www.shop.example/index.php?app=api&mod=Shop&act=getStoreGoods";
        RequestParams params = new RequestParams();
        params.put("store_id", SettingLoader.getCurrentStoreId(this));
        params.put("category_id", category_id + "");
        params.put("type", "all");
        params.put("lat", "");
        params.put("lng", "");
        params.put("location", "");
        params.put("sort", "");
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        client.post(baseURL, params, new AsyncHttpResponseHandler() {

            // Stays -1 unless onSuccess reads a status from a non-empty body that parses as JSON.
            private int resultCode = -1; // 服务器返回的结果状态
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在加载数据,请稍等...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject object = new JSONObject(content);
                        // The status is read before the array. If "data" or any item field is
                        // missing, the JSONException resets resultCode to -1, but beans already
                        // added stay in the list.
                        resultCode = object.getInt("status");
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonSubObject = jsonArray.getJSONObject(i);
                            GoodsBean subBean = new GoodsBean();
                            subBean.goods_id = jsonSubObject.getString("goods_id");
                            subBean.goods_name = jsonSubObject.getString("goods_name");
                            subBean.gcategory_id = jsonSubObject.getString("gcategory_id");
                            list.add(subBean);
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
                adapter.notifyDataSetChanged();
                // 1 only refreshes the list, 0 shows the register_fail string, and -1 or any other
                // value shows msg.
                switch (resultCode) {
                    case -1: // 出现异常
                        ToastUtils.showShort(ClassifyDetailActivity.this, msg);
                        break;
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                    case 0:
                        ToastUtils.showShort(ClassifyDetailActivity.this, getResources().getString(R.string.register_fail));
                        break;
                    default:
                        ToastUtils.showShort(ClassifyDetailActivity.this, msg);
                        break;
                }
            }
        });
    }

}
