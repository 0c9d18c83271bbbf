/*
 * Lets the user edit a store's address and hands the result back to the calling screen when Save
 * is tapped. onCreate builds currentLoction from the Intent extras and fills each row, where child
 * 1 of every row layout is the value TextView. Province, city and area are picked from lists the
 * server returns for a parent id. Floor, building and period come from local lists. Auto-location
 * gets one device fix from the application's LocationClient, writes the names it reports, then
 * posts the coordinates to the server for nearby landmarks and takes the first one as the default.
 */
package com.dornelio.fasttao.ui.mycard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.KuaiLocationAdapter;
import com.dornelio.fasttao.adapter.LocationAdapter;
import com.dornelio.fasttao.bean.KuaiLocation;
import com.dornelio.fasttao.bean.Location;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺地址设置
 *
 */
public class StoreAddressSetting extends BaseActivity implements View.OnClickListener {

    /**
     * 左上角返回键
     */
    private LinearLayout mBackLayout;

    /**
     * 标题
     */
    private TextView mTitle = null;

    /**
     * 右边布局
     */
    private LinearLayout mRightLayout;

    /**
     * 右边保存按钮
     */
    private TextView mCommon_right = null;

    /**
     * 省
     */
    private LinearLayout layout_province;
    /**
     * 市
     */
    private LinearLayout layout_city;
    /**
     * 区域
     */
    private LinearLayout layout_area;
    /**
     * 详细地址
     */
    private LinearLayout layout_address;

    /**
     * 地标
     */
    private LinearLayout layout_signal;

    /**
     * 期数
     */
    private LinearLayout layout_tranche;

    /**
     * 楼号
     */
    private LinearLayout layout_build;

    /**
     * 楼层
     */
    private LinearLayout layout_floor;

    /**
     * 自动定位按钮
     */
    private LinearLayout auto_get_location;

    /**
     * Created on the first auto-location tap and registered only then, so repeated taps never add
     * a second listener; onDestroy unregisters it.
     */
    private MyLocationListener mMyLocationListener;
    /**
     * Taken from the application in onCreate, so it is shared with other screens rather than owned
     * here.
     */
    private LocationClient mLocationClient;

    /**
     * Landmarks from the last getLocationFromSvr call that returned a non-empty list; null until
     * then, and the landmark row refuses to open while it is null or empty.
     */
    private ArrayList<KuaiLocation> locList = null;
    /**
     * The address being edited: seeded from the extras, changed by every picker and by
     * auto-location, and returned whole under "location" on Save.
     */
    private KuaiLocation                 currentLoction        = null;
    /**
     * Which level the open region dialog edits: 1 province, 2 city, 3 area; showLocSelect reads it
     * when the user picks an item.
     */
    private int                          type                  = 0;

    /**
     * Request code for the detail-address editor; onActivityResult copies the returned text into
     * the address row and currentLoction.
     */
    private static final int             ID_DETAIL_ADD           = 1;
    /**
     * Request code handled in onActivityResult by writing the returned text into the landmark row
     * and com_name.
     */
    private static final int             ID_SIGNAL          = 2;
    /**
     * Rebuilt on each dialog open and kept as a field so the click callback indexes the same array
     * the dialog shows.
     */
    private String[] building = null;
    private String[] floor = null;
    /**
     * Coordinates of the last fix as strings; they stay null when no fix arrived and are still put
     * into the Save result.
     */
    private String lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_address_setting);
        // The client is used only after the listener is registered in getLocation.
        mLocationClient = ((FastTaoApplication) getApplication()).mLocationClient;
        // Any extra missing from the Intent leaves the matching field null, and updateUI then
        // shows it as empty text.
        currentLoction = new KuaiLocation();
        Intent i = getIntent();
        currentLoction.setProvinceId(i.getStringExtra("provinceId"));
        currentLoction.setProvince(i.getStringExtra("province"));
        currentLoction.setCityId(i.getStringExtra("cityId"));
        currentLoction.setCity(i.getStringExtra("city"));
        currentLoction.setAreaId(i.getStringExtra("areaId"));
        currentLoction.setArea(i.getStringExtra("area"));
        currentLoction.setDetailAdd(i.getStringExtra("address"));
        currentLoction.setCom_id(i.getStringExtra("com_id"));
        currentLoction.setCom_name(i.getStringExtra("com_name"));
        currentLoction.setDistrict(i.getStringExtra("district"));
        currentLoction.setBuilding(i.getStringExtra("building"));
        currentLoction.setFloor(i.getStringExtra("floor"));
        // initView must run first because updateUI reads the row layouts it looks up.
        initView();
        updateUI();
    }

    /**
     * 从外部跳转进来之后更新界面
     */
    private void updateUI(){
        // currentLoction is always set in onCreate before this call, so the branch always runs.
        if(null != currentLoction){
            ((TextView)layout_province.getChildAt(1)).setText(currentLoction.getProvince());
            ((TextView)layout_city.getChildAt(1)).setText(currentLoction.getCity());
            ((TextView)layout_area.getChildAt(1)).setText(currentLoction.getArea());
            ((TextView)layout_address.getChildAt(1)).setText(currentLoction.getDetailAdd());
            ((TextView)layout_signal.getChildAt(1)).setText(currentLoction.getCom_name());
            ((TextView) layout_tranche.getChildAt(1)).setText(currentLoction.getDistrict());
            ((TextView)layout_build.getChildAt(1)).setText(currentLoction.getBuilding());
            ((TextView)layout_floor.getChildAt(1)).setText(currentLoction.getFloor());
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);

        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText("店铺地址设置");

        mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);

        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setText("保存");

        // Every row below is a LinearLayout whose child 1 is read as a TextView throughout this
        // class, so the layout must keep that order.
        auto_get_location = (LinearLayout)findViewById(R.id.auto_location);
        layout_province = (LinearLayout)findViewById(R.id.layout_province);
        layout_city = (LinearLayout)findViewById(R.id.layout_city);
        layout_area = (LinearLayout)findViewById(R.id.layout_area);
        layout_address = (LinearLayout)findViewById(R.id.layout_address);
        layout_signal = (LinearLayout)findViewById(R.id.layout_signal);
        layout_tranche = (LinearLayout)findViewById(R.id.layout_tranche);
        layout_build = (LinearLayout)findViewById(R.id.layout_build);
        layout_floor = (LinearLayout)findViewById(R.id.layout_floor);
        // Runs last because every view it touches must already be found.
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mBackLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        auto_get_location.setOnClickListener(this);
        layout_province.setOnClickListener(this);
        layout_city.setOnClickListener(this);
        layout_area.setOnClickListener(this);
        layout_address.setOnClickListener(this);
        layout_signal.setOnClickListener(this);
        layout_tranche.setOnClickListener(this);
        layout_build.setOnClickListener(this);
        layout_floor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_signal:
                // The landmark list exists only after auto-location and a successful server
                // lookup, so it cannot be offered before then.
                if(null != locList && locList.size() > 0){
                    showSignalSelect((TextView)layout_signal.getChildAt(1));
                }else{
                    ToastUtils.showShort(this, "请选择自动定位后进行选择");
                }
                break;
            case R.id.auto_location:
                getLocation();
                break;
            case R.id.layout_province:
                // "0" is the parent id that asks for the top level. type is set after the call,
                // but the dialog that reads it opens only from the request's onFinish, so the
                // value is in place when the user picks.
                getAddress("0",(TextView)layout_province.getChildAt(1));
                type = 1;
                break;
            case R.id.layout_city:
                // Cities need the chosen province's id; with none, the user only gets a short
                // toast.
                if(!StringUtils.isNullOrEmpty(currentLoction.getProvinceId())){
                    getAddress(currentLoction.getProvinceId(),(TextView)layout_city.getChildAt(1));
                }else{
                    ToastUtils.showShort(this, "请先选择省份");
                }
                // The city and area texts are cleared even when the request is not sent, because a
                // new city makes the old area meaningless.
                type = 2;
                ((TextView) layout_city.getChildAt(1)).setText("");
                ((TextView)layout_area.getChildAt(1)).setText("");
                break;
            case R.id.layout_area:
                // Areas need the chosen city's id, which a new province choice resets to null, so
                // the user must pick the city again first.
                if(!StringUtils.isNullOrEmpty(currentLoction.getCityId())){
                    getAddress(currentLoction.getCityId(), (TextView) layout_area.getChildAt(1));
                }else{
                    ToastUtils.showShort(this, "请先选择城市");
                }
                type = 3;
                ((TextView) layout_area.getChildAt(1)).setText("");
                break;
            case R.id.layout_address:
                // Opens the shared single-field editor with the current detail address; its text
                // comes back through onActivityResult as ID_DETAIL_ADD.
                Intent intent = new Intent(this, StoreDataSetActivity.class);
                intent.putExtra("title", "更改详细地址");
                intent.putExtra("isNumber", false);
                intent.putExtra("data", currentLoction.getDetailAdd());
                startActivityForResult(intent, ID_DETAIL_ADD);
                break;
            case R.id.layout_tranche://期数
                showTrancheSelect((TextView) layout_tranche.getChildAt(1));
                break;
            case R.id.layout_build:
                showBuildSelect((TextView) layout_build.getChildAt(1));
                break;
            case R.id.layout_floor:
                showFloorSelect((TextView) layout_floor.getChildAt(1));
                break;
            case R.id.title_bar_back_layout:
                finish();
                break;
            case R.id.title_bar_right_layout:
                // Save returns the edited location plus the last fix's coordinates; Back finishes
                // without a result.
                Intent data = new Intent();
                data.putExtra("location", currentLoction);
                data.putExtra("lat", lat);
                data.putExtra("lng", lng);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read the edited text from the "data" extra; a cancelled editor
        // changes nothing.
        if(RESULT_OK == resultCode){
            String content = data.getStringExtra("data");
            switch(requestCode){
                case ID_DETAIL_ADD:
                    ((TextView)layout_address.getChildAt(1)).setText(content);
                    currentLoction.setDetailAdd(content);
                    break;
                case ID_SIGNAL:
                    ((TextView)layout_signal.getChildAt(1)).setText(content);
                    currentLoction.setCom_name(content);
                    break;
            }
        }
    }

    /**
     * 设置楼层
     *
     * @param textView
     */
    private void showFloorSelect(final TextView textView) {
        // 205 slots: five basement floors plus 200 above ground, filled by initFloor.
        floor = new String[205];
        initFloor(floor, 205);
        new AlertDialog.Builder(this).setTitle("请选择楼层")
                .setSingleChoiceItems(floor, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index into the same floor array the dialog lists.
                        textView.setText(floor[which]);
                        currentLoction.setFloor(floor[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 设置楼号
     *
     * @param textView
     */
    private void showBuildSelect(final TextView textView) {
        // Buildings are offered as 1 to 65.
        building = new String[65];
        initBuilding(building, 65);
        new AlertDialog.Builder(this).setTitle("请选择楼号")
                .setSingleChoiceItems(building, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(building[which]);
                        currentLoction.setBuilding(building[which]);
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * 初始化楼号
     * @param array
     * @param count
     */
    private void initBuilding(String[] array, int count) {
        // Index is one less than the number, e.g. i = 65 writes "65" at index 64, the last slot of
        // a 65-element array.
        for(int i = 1; i <= count; i++){
            array[i - 1] = "" + i;
        }
    }


    /**
     * 初始化负楼层
     */
    private void initFloor(String[] array,int count) {
        // Fills slots 0 to 4 with "-5" to "-1", e.g. i = 0 gives 0 - 5 = -5.
        for (int i = 0; i < 5; i++) {
            array[i] = "" + (i - 5);
        }
        // Above-ground floors start at slot 5, so i = 1 goes to index 5 and i = 200 to index 204.
        // The guard skips i from 201 up, whose index would pass 204, so the list runs -5..-1,
        // 1..200 with no floor 0.
        for (int i = 1; i <= count; i++) {
            if (i+4<count)
            array[i + 4] = "" + i;
        }
    }

    /**
     * 设置期数
     *
     * @param textView
     */
    private void showTrancheSelect(final TextView textView) {
        // The period list is read from the resource again on click, so the chosen text matches the
        // shown entry by index.
        new AlertDialog.Builder(this).setTitle("请选择期数")
                .setSingleChoiceItems(getResources().getStringArray(R.array.periods), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(getResources().getStringArray(R.array.periods)[which]);
                        currentLoction.setDistrict(getResources().getStringArray(R.array.periods)[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 设置地标
     *
     * @param textView
     */
    private void showSignalSelect(final TextView textView) {
        // The adapter shows locList in order, so which maps straight to locList; only the landmark
        // name is stored here, not its id.
        new AlertDialog.Builder(this).setTitle("请选择地标")
                .setSingleChoiceItems(new KuaiLocationAdapter(this, locList), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KuaiLocation location= locList.get(which);
                        textView.setText(location.getCom_name());
                        currentLoction.setCom_name(location.getCom_name());
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 显示地址
     *
     * @param list
     * @param textView
     */
    private void showLocSelect(final ArrayList<Location> list, final TextView textView) {
        // Shared by all three region levels; type decides which fields of currentLoction change.
        new AlertDialog.Builder(this).setTitle("请选择城市")
                .setSingleChoiceItems(new LocationAdapter(this, list), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Location location = list.get(which);
                        // A new province clears the city and area ids and a new city clears the
                        // area id, so a lower level can't keep an id from another parent. Names
                        // are left as they are.
                        if (1 == type) {
                            currentLoction.setProvinceId(location.getArea_id());
                            currentLoction.setProvince(location.getTitle());
                            currentLoction.setCityId(null);
                            currentLoction.setAreaId(null);
                        } else if (2 == type) {
                            currentLoction.setCityId(location.getArea_id());
                            currentLoction.setCity(location.getTitle());
                            currentLoction.setAreaId(null);
                        } else if (3 == type) {
                            currentLoction.setAreaId(location.getArea_id());
                            currentLoction.setArea(location.getTitle());
                        }
                        // The row text is always set to the chosen title, whatever the level.
                        textView.setText(location.getTitle());
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 获取省以下的地址
     *
     * @param id
     * @param textView
     */
    private void getAddress(String id, final TextView textView) {
        // Posts the parent id as pid with the user's token pair and store id, and asks the server
        // for its child regions.
        String baseURL = "https://www.store-api.example/index.php?app=api&mod=Shop&act=getCityList";
        RequestParams params = new RequestParams();
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        params.put("store_id", SettingLoader.getCurrentStoreId(this));
        params.put("pid", id);

        // Order of callbacks: onStart shows a progress dialog, onSuccess parses the reply,
        // onFinish opens the picker if a list was built, and onFailure shows a network toast.
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private ArrayList<Location> list;
            private int resultCode = -1;

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取城市...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.e(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        // Only status 1 is read as success; any other status, an empty array or a
                        // parse error leaves list null, so no picker opens.
                        if (resultCode == 1) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (null != array && array.length() > 0) {
                                list = new ArrayList<Location>();
                                for (int i = 0; i < array.length(); i++) {
                                    // Each entry is parsed by Location itself; the dialog later
                                    // reads its area id and title.
                                    JSONObject job = (JSONObject) array.opt(i);
                                    Location loc = new Location();
                                    loc.parser(job);
                                    list.add(loc);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        resultCode = -1;
                        e.printStackTrace();
                    }
                }
                // Progress is closed here on every success path, parsed or not.
                dismissProgress();
            }

            @Override
            public void onFinish() {
                // list is null unless this request returned at least one region.
                if (list != null) {
                    showLocSelect(list, textView);
                }
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }

        });
    }

    /**
     * 开始定位
     */
    private void getLocation() {
        // One accurate fix with an address is requested. The scan span asks for a fix every 1000
        // ms, but the listener stops the client at the first callback.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        // Registers only once per screen, since each registration would deliver its own callback
        // per fix.
        if (mMyLocationListener == null) {
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
        }
        mLocationClient.setLocOption(option);
        // A running client is stopped so the new options take effect on start.
        if (mLocationClient.isStarted()) {
             mLocationClient.stop();
         }
        // Closed in the listener when no fix comes, or by the server lookup that follows a fix.
        showProgress("正在定位...");
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // The client is the application's: a finished screen must no longer get its fixes.
        if (mMyLocationListener != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
        super.onDestroy();
    }

    /**
     * Gets the fixes; it writes the coordinates and names, then starts the landmark lookup.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stops at once, so each tap on auto-location gives one fix.
            mLocationClient.stop();
            if (location != null) {
                lat = location.getLatitude() + "";
                lng = location.getLongitude() + "";
                // Names from the device fix are shown first; the server lookup then replaces the
                // ids and names in currentLoction.
                updateUI(location);
                getLocationFromSvr(lat, lng);
            } else {
                dismissProgress();
            }
        }

    }

    /**
     * 经纬度获取地址信息
     * @param lat
     * @param lng
     */
    public void getLocationFromSvr(String lat, String lng) {
        // Posts the fix's coordinates with the user's token pair and store id and fills locList
        // with the landmarks the server returns.
        String baseURL = "https://www.store-api.example/index.php?app=api&mod=Shop&act=getPosition";
        RequestParams params = new RequestParams();
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        params.put("store_id", SettingLoader.getCurrentStoreId(this));
        params.put("lat", lat);
        params.put("lng", lng);
        // The progress dialog from getLocation is still showing; onSuccess or onFailure closes it.
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.e(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");
                        // As in getAddress, only status 1 with a non-empty array replaces locList;
                        // otherwise any earlier list stays.
                        if (resultCode == 1) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (null != array && array.length() > 0) {
                                locList = new ArrayList<KuaiLocation>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject job = (JSONObject) array.opt(i);
                                    KuaiLocation loc = new KuaiLocation();
                                    loc.parser(job);
                                    locList.add(loc);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        resultCode = -1;
                        e.printStackTrace();
                    }
                }
                dismissProgress();
            }

            @Override
            public void onFinish() {
                // updateLocation runs after this request, so if this lookup built no list, the
                // first entry of an earlier list is applied again.
                updateLocation();
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }
        });
    }

    /**
     * 更新UI
     */
    public void updateLocation(){
        // The first landmark becomes the default. It sets com id and name and the server's
        // province, city and area ids and names in currentLoction. Only the landmark row's text
        // changes: the province, city and area rows keep the names from the device fix.
        if(null != locList && locList.size() > 0){
            KuaiLocation location = locList.get(0);
            ((TextView)layout_signal.getChildAt(1)).setText(location.getCom_name());
            currentLoction.setCom_id(location.getCom_id());
            currentLoction.setCom_name(location.getCom_name());
            currentLoction.setProvinceId(location.getProvinceId());
            currentLoction.setProvince(location.getProvince());
            currentLoction.setCityId(location.getCityId());
            currentLoction.setCity(location.getCity());
            currentLoction.setAreaId(location.getAreaId());
            currentLoction.setArea(location.getArea());
        }
    }

    /**
     * 定位后更新UI
     *
     * @param location
     */
    public void updateUI(BDLocation location) {
        // Writes names and the full address string only; region ids are left as they were until
        // updateLocation sets them from the server's reply.
        if (location != null) {
            ((TextView) layout_province.getChildAt(1)).setText(location.getProvince());
            ((TextView) layout_city.getChildAt(1)).setText(location.getCity());
            ((TextView) layout_area.getChildAt(1)).setText(location.getDistrict());
            ((TextView) layout_address.getChildAt(1)).setText(location.getAddrStr());
            currentLoction.setProvince(location.getProvince());
            currentLoction.setCity(location.getCity());
            currentLoction.setArea(location.getDistrict());
            currentLoction.setDetailAdd(location.getAddrStr());
        }
    }

}
