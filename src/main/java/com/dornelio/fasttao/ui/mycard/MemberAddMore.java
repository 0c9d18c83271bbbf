/*
 * Lets the user choose phone contacts or type a cellphone number, then asks the server to add them
 * to the current store and sends an SMS invite built from the reply. showContacts loads the
 * contacts and sorts them into infoList, which the list adapter shows. Tapping an unchecked row
 * checks it and adds a chip to mAddGroup, and tapping that chip unchecks the row. A Handler checks
 * typed input one second after the last edit and shows it as a single chip tagged "input". The
 * done button runs addMember, which joins the numbers with ";" and posts them with the store id
 * and the user's token pair.
 */
package com.dornelio.fasttao.ui.mycard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.AddMemberAdapter;
import com.dornelio.fasttao.bean.ContactInfo;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.ContactInfoComparator;
import com.dornelio.fasttao.utils.ContactUtils;
import com.dornelio.fasttao.utils.MyAsyncTask;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MyViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员添加
 */
public class MemberAddMore extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLayout;  
    private TextView mTitle = null;
    private TextView mCommon_right = null;
    private LinearLayout mRightLayout;
    private ListView sortListView;
    private AddMemberAdapter adapter;
    /**
     * This is the list handed to AddMemberAdapter in initView. addMember reads the check flags
     * from it, so rows checked through the adapter count only if the adapter keeps these same
     * objects.
     */
    private List<ContactInfo> infoList = null;
    private MyViewGroup mAddGroup = null;
    private EditText mInput = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_add);
		infoList = new ArrayList<ContactInfo>();
        initView();
        showContacts();
	}
	
	private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout); 
        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText("添加成员");
        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setText("完成");
        mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setOnClickListener(this);
        mAddGroup = (MyViewGroup) findViewById(R.id.add_contacts_vg);
        mInput = (EditText) findViewById(R.id.input_num_et);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checked rows are skipped, so a contact gets at most one chip until its chip is
				// tapped away.
				if(!adapter.getList().get(position).isCheck()){
					final TextView btn = new TextView(MemberAddMore.this);
					btn.setText(adapter.getList().get(position).getName());
					btn.setGravity(Gravity.CENTER);
					btn.setBackgroundResource(R.drawable.contact_bg_choose);
					btn.setTextColor(Color.WHITE);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					// The chip's id is the row position, and the chip's click handler uses that id
					// to find the row and uncheck it.
					btn.setId(position);
					btn.setHeight(Utils.dip2px(getApplicationContext(), 25));
					btn.setPadding(Utils.dip2px(getApplicationContext(), 20),0,Utils.dip2px(getApplicationContext(), 20),0);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAddGroup.removeView(btn);
							adapter.getList().get(v.getId()).setCheck(false);
						}
					});
					mAddGroup.addView(btn);
					// This flag is what addMember later reads to decide which contacts' numbers to
					// send.
					adapter.getList().get(position).setCheck(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		adapter = new AddMemberAdapter(this, infoList);
		sortListView.setAdapter(adapter);
		setListener();
    }
	
	private void setListener() {
		mBackLayout.setOnClickListener(this);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit cancels the pending check and afterTextChanged schedules a new one, so
				// the check runs 1000 ms after the last change. For example, three keystrokes 200
				// ms apart leave only the message from the third keystroke, which fires 1000 ms
				// after it.
				handler.removeMessages(1);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_layout:
			finish();
			break;
			
		case R.id.title_bar_right_layout:
			addMember();
			break;
		}
	}
	private void sendSMS(String cellphone,String content) {
		Utils.sendSMS(this, cellphone, content);
	}
	
	// Shows the typed number as a chip once input has paused and it is a valid cellphone
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String phone = mInput.getText().toString().trim();
			// Text that fails the cellphone check leaves any earlier typed-number chip in place.
			if(Utils.checkCellphone(phone)){
				// Replaces only the previous typed-number chip; contact chips stay.
				mAddGroup.removeView(mAddGroup.findViewWithTag("input"));
				final TextView btn = new TextView(MemberAddMore.this);
				btn.setTag("input");
				btn.setText(phone);
				btn.setGravity(Gravity.CENTER);
				btn.setBackgroundResource(R.drawable.contact_bg_choose);
				btn.setTextColor(Color.WHITE);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				btn.setHeight(Utils.dip2px(getApplicationContext(), 25));
				btn.setPadding(Utils.dip2px(getApplicationContext(), 20),0,Utils.dip2px(getApplicationContext(), 20),0);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAddGroup.removeView(btn);
					}
				});
				mAddGroup.addView(btn);
			}
		}
	};
	private void showContacts() {
        MyAsyncTask asyncTask = new MyAsyncTask() {
            // Read and sorted off the UI thread; only postExcute hands it to the adapter's list.
            private List<ContactInfo> loaded = new ArrayList<ContactInfo>();
            @Override
            public void preExcute() {
                MemberAddMore.this.showProgress("联系人读取中...");
            }
            @Override
            public void postExcute() {
                    MemberAddMore.this.dismissProgress();
                    // The loaded contacts are copied into the adapter's list in one step, and the
                    // view is then told to redraw.
                    infoList.addAll(loaded);
                    adapter.notifyDataSetChanged();
            }
            @Override
            public void onCanceld() {
            }

            @Override
            public void doInBackground() {
            	// A null result leaves loaded empty, so sorting does nothing and no rows are
            	// shown.
            	if(ContactUtils.getInstance().getContactInfo(MemberAddMore.this)!=null){
            		loaded.addAll(ContactUtils.getInstance().getContactInfo(MemberAddMore.this));
            	}
                Collections.sort(loaded, new ContactInfoComparator());
            }
        };
        asyncTask.Excute();
    }
	
	/**
	 * Builds the number string from checked contacts and valid typed input, then posts it. With no
	 * number at all, it stops with a toast before any request is made.
	 */
	public void addMember() {
		String uname,phone;
		uname = "";
		phone = "";
		// Each checked contact with a number adds its first number, separated by ";". For example,
		// checked contacts 111 and 222 give "111;222"; a contact with no number adds nothing.
		for (ContactInfo info : infoList) {
			if(info.isCheck()){
				if(info.getPhoneList()!=null&&info.getPhoneList().size()>0){
					phone += (phone.length() > 0 ? ";" : "") + info.getPhoneList().get(0).number;
				}
			}	
		}
		String input = mInput.getText().toString().trim();
		// Typed input counts whenever it passes the cellphone check, whether or not its chip is
		// still shown.
		if(!StringUtils.isNullOrEmpty(input)&&Utils.checkCellphone(input)){
			// The separator is only added when something came before. With contacts it gives
			// "111;222;333", and with only typed input it gives "333".
			if(!StringUtils.isNullOrEmpty(phone)){
				phone +=";";
			}
			phone += input;
		}
		if(StringUtils.isNullOrEmpty(phone)){
			ToastUtils.showShort(this, "请输入或选择一个电话号码");
			return;
		}
		String baseURL = "https://www.shop.example/index.php?app=api&mod=Employee&act=addStoreEmployee";
		RequestParams params = new RequestParams();
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id",SettingLoader.getCurrentStoreId(MemberAddMore.this));
		if(!StringUtils.isNullOrEmpty(uname)){
			params.put("uname",uname);
		}
		// All numbers go in this one parameter as the ";"-joined string, for example
		// "111;222;333".
		params.put("cellphone",phone);
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
    		private int resultCode = -1;
    		private String msg;
    		 @Override
             public void onStart() {//开始执行前，运行在UI线程
                 super.onStart();
                 MemberAddMore.this.showProgress("正在发出邀请...");
             }
    		 
             @Override
             public void onSuccess(String content) {
             	super.onSuccess(content);
             	if(!TextUtils.isEmpty(content)){
            		try {
    					JSONObject jsonObject = new JSONObject(content);
    					resultCode = jsonObject.getInt("status");
    					// With status 1, "msg" is optional. With any other status, "msg" is read
    					// with getString, so a reply without it throws and the catch sets
    					// resultCode to -1.
    					if(resultCode==1){
    						if(jsonObject.has("msg"))msg = jsonObject.getString("msg");
    						String cellphone  = null;
    						String url = null;
    						String invite_message = null;
    						if(jsonObject.has("invite_phone"))cellphone = jsonObject.getString("invite_phone");
    						if(jsonObject.has("invite_url"))url = jsonObject.getString("invite_url");
    						if(jsonObject.has("invite_message"))invite_message = jsonObject.getString("invite_message");
    						// Each invite field stays null when its key is missing, and that null
    						// is passed to Utils.sendSMS as it is.
    						sendSMS(cellphone,invite_message);
    					}else{
    						msg = jsonObject.getString("msg");
    						String cellphone  = null;
    						String url = null;
    						String invite_message = null;
    						if(jsonObject.has("invite_phone"))cellphone = jsonObject.getString("invite_phone");
    						if(jsonObject.has("invite_url"))url = jsonObject.getString("invite_url");
    						if(jsonObject.has("invite_message"))invite_message = jsonObject.getString("invite_message");
    						// A status other than 1 still sends the SMS invite from whatever
    						// invite fields the reply carries.
    						sendSMS(cellphone,invite_message);
    					}
    				} catch (JSONException e) {
    					resultCode = -1;
    					e.printStackTrace();
    				}
            	}
            	MemberAddMore.this.dismissProgress();
             }
             @Override
             public void onFinish(){
            	 // Status 1 shows no toast. Status 0, and any other code including -1 from an
            	 // empty body or a parse error, shows msg as it was last set.
            	 switch (resultCode) {
				case 1:
					break;
				case 0:
					ToastUtils.showShort(MemberAddMore.this, msg);
					break;
				default:		
	            	ToastUtils.showShort(MemberAddMore.this, msg);
					break;
				}
            	super.onFinish();
             }
             @Override
             public void onFailure(Throwable error, String content) {
            	 super.onFailure(error, content);
            	 // This path shows a network prompt instead of a status toast, since resultCode is
            	 // only set in onSuccess.
            	 MemberAddMore.this.dismissProgress();
            	 MemberAddMore.this.showPromptToast("您的手机网络不可 用，请检查后再试");
             }
         });
	}

}
