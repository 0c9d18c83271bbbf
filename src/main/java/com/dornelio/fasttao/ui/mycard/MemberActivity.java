/*
 * Shows a store owner's header and a grid of the store's members fetched from the server, and
 * sends taps on the grid to member details or to adding members. onCreate reads the "currentStore"
 * extra and fills the header from it. getMembers then posts the current store id with the user's
 * token pair, the response handler appends one ContactInfo per "data" entry to list, and onFinish
 * rebuilds the grid adapter from that list. A null entry in list is the add-member cell. When a
 * detail screen returns RESULT_OK, the list is cleared and fetched again, and the refresh flag
 * goes back to the caller through the back button's result.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.MemberAddAdapter;
import com.dornelio.fasttao.bean.ContactInfo;
import com.dornelio.fasttao.bean.StoreBean;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.employee.EmployeeDetailActivity;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员管理界面
 * @ClassName: MemberActivity
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "MemberActivity";
	private LinearLayout mBackLayout;  
    private TextView mTitle = null;
    private TextView mCommon_right = null;
    private GridView mMemberList = null;
    //适配器对象
    private MemberAddAdapter adapter = null;
    /**
     * Written only by the response handler, which appends, and read by position in the grid click
     * handler. It can hold a trailing null entry for the add-member cell.
     */
    private ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
    private ImageView headicon;
    private TextView username,createtime;
    /**
     * 当前店铺信息
     */
	private StoreBean currentStore;
	/**
	 * 记录是否修改成员信息，如有修改，返回前一个界面要刷新
	 */
	private boolean refresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		// initView reads fields of currentStore straight away, so the starting intent has to carry
		// this extra.
		currentStore = getIntent().getParcelableExtra("currentStore");
		initView();
		getMembers();
	}
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout); 
        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText(R.string.member_manager);
        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setVisibility(View.GONE);
        //增加店主头信息
        headicon = (ImageView) findViewById(R.id.headicon);
        username = (TextView) findViewById(R.id.username);
        createtime = (TextView) findViewById(R.id.createtime);
        AQuery aQuery = new AQuery(this);
        ImageOptions options = new ImageOptions();
        // Loads the owner's avatar from the store's avatar field into the header, using default
        // ImageOptions.
        aQuery.id(headicon).image(currentStore.getUavatar(),options);
        username.setText(currentStore.getOwner_name());
        createtime.setText(Utils.formatDate(currentStore.getAdd_time()));
		mMemberList = (GridView) findViewById(R.id.member_list_gv);
		setListener();
	}

	private void setListener() {
		headicon.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A null entry is the trailing add-member cell appended in onSuccess, so it opens
				// MemberAddMore instead of a member's details.
				if(list.get(position)==null){
					Intent intent = new Intent(MemberActivity.this, MemberAddMore.class);
					startActivity(intent);
				}else{
					// The detail screen is keyed by "userid", so a member without a uid gets a
					// toast instead.
					if(StringUtils.isNullOrEmpty(list.get(position).getUid())){
						ToastUtils.showShort(MemberActivity.this, "该用户为非法用户，不能查看。");
						return;
					}
					Intent intent = new Intent(MemberActivity.this, EmployeeDetailActivity.class);
					intent.putExtra("userid", list.get(position).getUid());
					intent.putExtra("username", list.get(position).getName());
					intent.putExtra("phone", list.get(position).getCellphone());
					intent.putExtra("headicon", list.get(position).getAvatar());
					// The extra is true only when getUseable() is 0. For example, 0 gives true,
					// and 1 or any other value gives false.
					intent.putExtra("useable", list.get(position).getUseable()==0?true:false);
					// Request code 1 is the one onActivityResult checks before it fetches again.
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onSuccess appends to list, so clearing first keeps a refetch from showing every member
		// twice. Setting refresh makes the back button report the change.
		if(RESULT_OK == resultCode&&1==requestCode){
			if(list!=null)list.clear();
			refresh = true;
			getMembers();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headicon:
			Intent intent = new Intent(this, EmployeeDetailActivity.class);
			// The owner's details use the logged-in user's id from SettingLoader. This screen is
			// started without a result, so coming back from it does not fetch the list again.
			intent.putExtra("userid", SettingLoader.getUserId(this));
			intent.putExtra("headicon", currentStore.getUavatar());
			intent.putExtra("useable", currentStore.getUseable());
			startActivity(intent);
			break;
		case R.id.title_bar_back_layout:
			// The "refresh" extra is true only if a member detail screen returned RESULT_OK during
			// this visit.
			Intent intent1 = new Intent();
			intent1.putExtra("refresh", refresh);
			setResult(RESULT_OK,intent1);
			finish();
			break;
		}
	}
	
	/**
	 * 更新界面
	 */
	protected void updateUI() {
		// Each call builds a new adapter over the same list, so the grid shows what list holds at
		// that moment.
		adapter = new MemberAddAdapter(list, this);
		mMemberList.setAdapter(adapter);
	}
	public void getMembers() {
		String baseURL = "https://www.shop.example/index.php?app=api&mod=Employee&act=getStoreEmployee";
		RequestParams params = new RequestParams();
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id",SettingLoader.getCurrentStoreId(this));
		// resultCode is per request and starts at -1. It becomes the server's "status", or -1
		// again on a JSON error.
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
    		private int resultCode = -1;
    		 @Override
             public void onStart() {//开始执行前，运行在UI线程
                 super.onStart();
                 MemberActivity.this.showProgress("正在获取成员列表...");
             }
    		 
             @Override
             public void onSuccess(String content) {
             	super.onSuccess(content);
             	Log.e(TAG, "content "+content);
             	if(!TextUtils.isEmpty(content)){
            		try {
    					JSONObject jsonObject = new JSONObject(content);
    					resultCode = jsonObject.getInt("status");
    					// Only status 1 adds entries. Any other status, or a parse error, leaves
    					// list as it was.
    					if(resultCode==1){
    						JSONArray jsonArray = jsonObject.getJSONArray("data");
    						if(jsonArray!=null&&jsonArray.length()>0){
    							for(int i = 0; i < jsonArray.length(); ++i) {
    								JSONObject json = (JSONObject) jsonArray.opt(i);
    								ContactInfo info = new ContactInfo();
    								info.parser(json);
    								list.add(info);
    							}
    						}
    						// Stores whose roleid is not "0" get one trailing null entry, even
    						// with no members yet, which the grid treats as the "add member" cell.
    						if(!"0".equals(currentStore.getRoleid()))list.add(null);
    					}
    				} catch (JSONException e) {
    					resultCode = -1;
    					e.printStackTrace();
    				}
            	}
            	// onFailure closes the progress dialog on its own, so each path closes it once.
            	MemberActivity.this.dismissProgress();
             }
             @Override
             public void onFinish(){
            	 // The grid is rebuilt here, so it is redrawn from list even when onSuccess added
            	 // nothing.
            	 MemberActivity.this.updateUI();
            	 super.onFinish();
             }
             @Override
             public void onFailure(Throwable error, String content) {
            	 super.onFailure(error, content);
            	 MemberActivity.this.dismissProgress();
            	 MemberActivity.this.showPromptToast("您的手机网络不可 用，请检查后再试");
             }
         });
	}
}
