/*
 * Collects the fields of a new store voucher, checks the required ones and posts the form to the
 * shop server in the background, then closes the screen on success. onCreate reads an optional
 * GoodsBean extra to prefill the title and hides the quantity, date-range and auto-send sections
 * until their SlipButtons are switched on. Tapping the right title-bar area runs checkUploadInfo,
 * which copies the form into the String fields. Only when it returns 2 does UploadVoucher start,
 * and its getParams reads those same fields, so the check must always run first.
 */
package com.dornelio.fasttao.ui.store;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.httpUtils.AsyncLoader;
import com.dornelio.fasttao.httpUtils.PostFile;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.SlipButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the two title-bar layouts are registered with this class as their click listener in
 * setOnClikListener. The SlipButtons and date fields get their own anonymous listeners.
 */
public class AddVoucherActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout = null;
    private LinearLayout mRightLaout = null;

    private TextView topbar_title_TextView = null;
    private TextView common_right_textview = null;

    private EditText coupon_values_et = null;
    private EditText coupon_price_et = null;
    private EditText coupon_count_et = null;
    private EditText use_times_et = null;

    private TextView start_time_tv = null;
    private TextView end_time_tv = null;

    private LinearLayout limit_count_layout = null;

    private SlipButton limit_count_cb = null;
    private SlipButton limit_time_cb = null;

    private EditText input_voucher_textview;

    private LinearLayout voucher_count_layout = null;
    private LinearLayout one_times_layout = null;
    private LinearLayout start_time_layout = null;
    private LinearLayout end_time_layout = null;

    private LinearLayout by_invite_customer_layout = null;
    private LinearLayout by_collect_goods_layout = null;
    private LinearLayout by_collect_store_layout = null;

    private SlipButton get_by_invite_customer_cb = null;
    private SlipButton get_by_collect_store_cb = null;
    private SlipButton get_by_collect_goods_cb = null;

    private SlipButton auto_send_slipbtn = null;

    // 优惠券名称
    private String coupon_name;
    // 发布优惠券面值
    private String coupon_values;
    // 售价
    private String coupon_price;
    // 优惠券总数
    private String coupon_quantity;
    // 每人限领
    private String use_times;
    // 优惠券使用期限，开始时间
    private String start_time;
    // 优惠券使用期限，结束时间
    private String end_time;
    /**
     * Sent to the server as "1" or "0". They stay empty until checkUploadInfo fills them.
     */
    private String get_by_invite_customer = "";
    private String get_by_collect_store = "";
    private String get_by_collect_goods = "";

    private String goods_logo;

    /**
     * Read from the "intentGoodsBean" extra and may be null, in which case the title field starts
     * empty.
     */
    private GoodsBean intentGoodsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvoucher);
        Utils.addPage(this);
        // Must run before initView, which reads intentGoodsBean to prefill the title field.
        intentGoodsBean = (GoodsBean) getIntent().getSerializableExtra("intentGoodsBean");
        initView();
        setOnClikListener();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mRightLaout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        topbar_title_TextView = (TextView) findViewById(R.id.topbar_title_TextView);
        topbar_title_TextView.setText(R.string.add_voucher);

        common_right_textview = (TextView) findViewById(R.id.common_right_textview);
        // The "finish" label is taken from the share SDK's resource class rather than this app's
        // R.
        common_right_textview.setText(cn.sharesdk.onekeyshare.R.string.finish);
        input_voucher_textview = (EditText) findViewById(R.id.input_voucher_textview);
        if (intentGoodsBean != null) {
            input_voucher_textview.setText(intentGoodsBean.getGoods_name());
        }
        coupon_values_et = (EditText) findViewById(R.id.coupon_values_et);
        coupon_price_et = (EditText) findViewById(R.id.coupon_price_et);
        coupon_count_et = (EditText) findViewById(R.id.coupon_count_et);
        use_times_et = (EditText) findViewById(R.id.use_times_et);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);

        limit_count_layout = (LinearLayout) findViewById(R.id.limit_count_layout);
        limit_count_cb = (SlipButton) findViewById(R.id.limit_count_cb);
        limit_time_cb = (SlipButton) findViewById(R.id.limit_time_cb);

        get_by_collect_store_cb = (SlipButton) findViewById(R.id.get_by_collect_store_cb);
        get_by_invite_customer_cb = (SlipButton) findViewById(R.id.get_by_invite_customer_cb);
        get_by_collect_goods_cb = (SlipButton) findViewById(R.id.get_by_collect_goods_cb);

        auto_send_slipbtn = (SlipButton) findViewById(R.id.auto_send_slipbtn);

        voucher_count_layout = (LinearLayout) findViewById(R.id.voucher_count_layout);
        // Every optional section starts hidden and is shown only while its switch's listener
        // reports checked. checkUploadInfo decides by the switch state, not by visibility.
        voucher_count_layout.setVisibility(View.GONE);
        one_times_layout = (LinearLayout) findViewById(R.id.one_times_layout);
        one_times_layout.setVisibility(View.GONE);
        start_time_layout = (LinearLayout) findViewById(R.id.start_time_layout);
        start_time_layout.setVisibility(View.GONE);
        end_time_layout = (LinearLayout) findViewById(R.id.end_time_layout);
        end_time_layout.setVisibility(View.GONE);

        by_invite_customer_layout = (LinearLayout) findViewById(R.id.by_invite_customer_layout);
        by_invite_customer_layout.setVisibility(View.GONE);
        by_collect_goods_layout = (LinearLayout) findViewById(R.id.by_collect_goods_layout);
        by_collect_goods_layout.setVisibility(View.GONE);
        by_collect_store_layout = (LinearLayout) findViewById(R.id.by_collect_store_layout);
        by_collect_store_layout.setVisibility(View.GONE);

    }

    private void setOnClikListener() {
        mBackLayout.setOnClickListener(this);
        mRightLaout.setOnClickListener(this);
        // Shows or hides the total-count and per-person-limit rows together, because
        // checkUploadInfo reads both fields under this one switch.
        limit_count_cb.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(int id, boolean CheckState) {
                if (CheckState == true) {
                    voucher_count_layout.setVisibility(View.VISIBLE);
                    one_times_layout.setVisibility(View.VISIBLE);
                } else {
                    voucher_count_layout.setVisibility(View.GONE);
                    one_times_layout.setVisibility(View.GONE);
                }
            }
        });
        // Shows or hides the start and end date rows together, matching checkUploadInfo, which
        // reads both dates only while this switch is on.
        limit_time_cb.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(int id, boolean CheckState) {
                if (CheckState == true) {
                    start_time_layout.setVisibility(View.VISIBLE);
                    end_time_layout.setVisibility(View.VISIBLE);
                } else {
                    start_time_layout.setVisibility(View.GONE);
                    end_time_layout.setVisibility(View.GONE);
                }
            }
        });
        start_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStartTime();
            }
        });
        end_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEdnTime();
            }
        });
        // Shows or hides the three ways a customer can receive the voucher. Each of them counts as
        // "1" only while this master switch is also on.
        auto_send_slipbtn.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(int id, boolean CheckState) {
                if (CheckState == true) {
                    by_invite_customer_layout.setVisibility(View.VISIBLE);
                    by_collect_goods_layout.setVisibility(View.VISIBLE);
                    by_collect_store_layout.setVisibility(View.VISIBLE);
                } else {
                    by_invite_customer_layout.setVisibility(View.GONE);
                    by_collect_goods_layout.setVisibility(View.GONE);
                    by_collect_store_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both date pickers share this one Calendar. A picked date is written into mCalendar and then
     * formatted as yyyy-MM-dd. The picker's month is zero-based, like Calendar.MONTH, so it goes
     * in unchanged and the formatter prints it plus one, e.g. month 2 prints as "03".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar mCalendar = Calendar.getInstance();

    private void updateStartDate() {
        start_time_tv.setText(simpleDateFormat.format(mCalendar.getTime()));
    }

    private void updateEndDate() {
        end_time_tv.setText(simpleDateFormat.format(mCalendar.getTime()));
    }

    /**
     * Copies the picked date into the shared mCalendar and then refreshes start_time_tv. The order
     * matters because updateStartDate formats whatever mCalendar holds at that moment.
     */
    private DatePickerDialog.OnDateSetListener listenerStart = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            updateData(year, monthOfYear, dayOfMonth);
            updateStartDate();
        }

        private void updateData(int year, int monthOfYear, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
    };

    /**
     * Same as listenerStart, but it refreshes end_time_tv. Because the Calendar is shared, picking
     * an end date also changes the date the start picker opens on next time.
     */
    private DatePickerDialog.OnDateSetListener listenerEnd = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            updateData(year, monthOfYear, dayOfMonth);
            updateEndDate();
        }

        private void updateData(int year, int monthOfYear, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_layout:
                finish();
                break;
            case R.id.title_bar_right_layout:
                // checkUploadInfo returns 2 only when title, face value and price are all filled
                // in. On 0 nothing is sent and the error stays on the offending field.
                int resultID = checkUploadInfo();
                if (resultID == 2) {
                    new UploadVoucher(AddVoucherActivity.this, "正在添加......").execute();
                }
                break;
            case R.id.limit_count_layout:
                UserManager.getLimitVoucherCount(this);
                break;
            default:
                break;
        }
    }

    // 检查信息填写是否完整
    private int checkUploadInfo() {
        // The check stops at the first empty required field, in the order title, face value,
        // price, sets an error on it and returns 0. The optional values are not checked at all.
        int goto_where = 0;

        coupon_name = input_voucher_textview.getText().toString();
        if (TextUtils.isEmpty(coupon_name)) {
            input_voucher_textview.setError("标题不能为空");
            return goto_where;
        }
        coupon_values = coupon_values_et.getText().toString();
        if (TextUtils.isEmpty(coupon_values)) {
            coupon_values_et.setError("面值不能为0");
            return goto_where;
        }
        coupon_price = coupon_price_et.getText().toString();
        if (TextUtils.isEmpty(coupon_price)) {
            coupon_price_et.setError("售价不能为空");
            return goto_where;
        }
        // When its switch is off, an optional value becomes "". When the switch is on, the raw
        // text is taken as it stands, which may itself be empty.
        coupon_quantity = limit_count_cb.isChecked() ? coupon_count_et.getText().toString() : "";
        use_times = limit_count_cb.isChecked() ? use_times_et.getText().toString() : "";
        // A date is the text shown in its TextView, so it is empty if the switch is on but no date
        // was ever picked.
        start_time = limit_time_cb.isChecked() ? start_time_tv.getText().toString() : "";
        end_time = limit_time_cb.isChecked() ? end_time_tv.getText().toString() : "";

        // Each flag is "1" only when auto-send and that particular switch are both checked. For
        // example, auto-send on with only the store switch on gives invite "0", store "1", goods
        // "0".
        get_by_invite_customer = auto_send_slipbtn.isChecked() && get_by_invite_customer_cb.isChecked() ? "1" : "0";
        get_by_collect_store = auto_send_slipbtn.isChecked() && get_by_collect_store_cb.isChecked() ? "1" : "0";
        get_by_collect_goods = auto_send_slipbtn.isChecked() && get_by_collect_goods_cb.isChecked() ? "1" : "0";

        // Returning 2 has a side effect: every field assigned above is exactly what getParams
        // later sends.
        return 2;
    }

    /**
     * Only code 1 does anything, finishing the activity. Any other code is ignored.
     */
    private void handleResult(int resultCode) {
        switch (resultCode) {
            case 1:
                finish();
                break;
        }
    }

    /**
     * doInBackground returns the raw response body, or null after any exception. onPostExecute
     * turns that into a toast and possibly closes the screen.
     */
    class UploadVoucher extends AsyncLoader<Object, Object, String> {

        public UploadVoucher(Context context, String loadingMsg) {
            super(context, loadingMsg);
        }

        @Override
        protected String doInBackground(Object... params) {
            String postResult = null;
            try {
                // An empty file map is passed, so this request attaches no files.
                Map<String, File> file = new HashMap<String, File>();
                postResult = PostFile.post(
                        "https://www.shop.example/index.php?app=api&mod=Shop&act=addCoupon",
                        getParams(params), file);
            } catch (Exception e) {
                // An exception leaves postResult null, and onPostExecute reports that as a failed
                // add.
                e.printStackTrace();
            }
            return postResult;
        }


        /**
         * The params argument is ignored. Every value comes from the outer fields set by
         * checkUploadInfo, together with the current store id and the user's two tokens.
         */
        private Map<String, String> getParams(Object[] params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("store_id", SettingLoader.getCurrentStoreId(AddVoucherActivity.this));
            map.put("coupon_name", coupon_name);
            map.put("coupon_price", coupon_price);
            map.put("coupon_values", coupon_values);
            map.put("coupon_quantity", coupon_quantity);
            map.put("use_times", use_times);
            map.put("start_time", start_time);
            map.put("end_time", end_time);
            map.put("get_by_invite_customer", get_by_invite_customer);
            map.put("get_by_collect_store", get_by_collect_store);
            map.put("get_by_collect_goods", get_by_collect_goods);
            map.put("oauth_token",
                    UserManager.getUserToken(getApplicationContext()));
            map.put("oauth_token_secret",
                    UserManager.getUserTokenSecret(getApplicationContext()));
            // cate_id is always sent as "1".
            map.put("cate_id", String.valueOf(1));
            return map;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty or null body gives the failure toast. Status "1" counts as success. Any
            // other status shows the server's "data" text, and a body that is not valid JSON gives
            // the failure toast.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject;
                try {
                    Log.d("test", "-------head result="+result);
                    jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("status"))) {
                        // Sets the static TabStoreActivity.needRefresh flag, then finishes through
                        // handleResult(1).
                        TabStoreActivity.needRefresh = true;
                        ToastUtils.showShort(AddVoucherActivity.this, "添加成功！");
                        handleResult(1);
                    } else {
                        ToastUtils.showShort(AddVoucherActivity.this, jsonObject.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(AddVoucherActivity.this, "添加失败！");
                }
            } else {
                ToastUtils.showShort(AddVoucherActivity.this, "添加失败！");
            }
        }
    }

    private void selectStartTime() {
        // Opens on the date in mCalendar. That is today until a date is picked, and afterwards the
        // last date picked for either field.
        new DatePickerDialog(this, listenerStart, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void selectEdnTime() {

        // Opens on the shared mCalendar date, which may be the start date just picked rather than
        // a previous end date.
        new DatePickerDialog(this, listenerEnd, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
