/*
 * Lets the user add a store customer by mobile number, either typed into an input field or picked
 * from the device contacts listed below it. On create, a background task reads and sorts the
 * contacts, then flattens them so each list row carries one number. Typing is debounced through a
 * Handler, so a second after the last edit a valid number appears as a single removable chip.
 * Tapping a contact row, or the right title-bar button with the typed number, posts the number
 * with the user's token pair and current store id to the customer API. A reply with status 1 or -1
 * sends an SMS invite built from the reply's fields.
 */
package com.dornelio.fasttao.ui.customer;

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

// 通过手机号添加客户
public class AddCustomerMobileActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private LinearLayout mRightLayout;
    private TextView mTitle = null;
    private TextView mCommon_right = null;
    
    private ListView sortListView;

    /**
     * Contacts read in doInBackground are appended here and sorted, and postExcute then reads this
     * list to build the rows the adapter shows.
     */
    private List<ContactInfo> infoList = null;

    private AddMemberAdapter adapter;
    
    /**
     * After each debounced check passes, this holds just one chip with the last valid typed
     * number, because handleMessage clears it before adding.
     */
    private MyViewGroup mAddGroup = null;
    
    private EditText mInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_add);
        // The background task fills this list. The adapter starts on an empty list of its own and
        // gets the rows only in postExcute, on the main thread.
        infoList = new ArrayList<ContactInfo>();
        // initView must run before showContacts, because postExcute writes into the adapter that
        // initView creates.
        initView();
        
        showContacts();
    }

    private void initView() {

        // init title
        mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
        mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
        mTitle.setText("手机号添加客户");
        
        mCommon_right = (TextView) findViewById(R.id.common_right_textview);
        mCommon_right.setText("完成");
        mRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        mRightLayout.setOnClickListener(this);
        
        mAddGroup = (MyViewGroup) findViewById(R.id.add_contacts_vg);
        
        mInput = (EditText) findViewById(R.id.input_num_et);

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                //添加选中联系人
                addMember(adapter.getList().get(position).getCellphone());
            }
        });
        
        adapter = new AddMemberAdapter(this, new ArrayList<ContactInfo>());
        sortListView.setAdapter(adapter);
        
        setListener();
    }

    private void setListener() {
        mBackLayout.setOnClickListener(this);
        
        // Each edit cancels the pending message and then queues a new one for 1000 ms later, so
        // the check runs only once typing pauses; for example, three digits typed 200 ms apart
        // leave one message, due 1000 ms after the third.
        mInput.addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeMessages(1);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                handler.sendEmptyMessageDelayed(1, 1000);
			}
		});

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_layout:
                finish();
                break;
            case R.id.title_bar_right_layout:
                // Passing null makes addMember fall back to the trimmed text of the input field.
                addMember(null);
                break;
            default:
                break;
        }
    }

    
    /**
     * The check re-reads the input field rather than the message, and returns without touching the
     * chip when Utils.checkCellphone rejects the number, so an invalid entry leaves the previous
     * chip in place.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			final String phone = mInput.getText().toString().trim();
			
			if( !Utils.checkCellphone(phone)){
				return;
			}
			
			// Clearing first keeps a single chip, which replaces the last valid number.
			mAddGroup.removeAllViews();
			final TextView btn = new TextView(AddCustomerMobileActivity.this);
			btn.setText(phone);
			btn.setGravity(Gravity.CENTER);
			btn.setBackgroundResource(R.drawable.contact_bg_choose);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); 
			
			// The 25 dp height and 20 dp side padding are converted to pixels for this screen's
			// density.
			btn.setHeight(Utils.dip2px(getApplicationContext(), 25));
			btn.setPadding(Utils.dip2px(getApplicationContext(), 20), 0, Utils.dip2px(getApplicationContext(), 20), 0);
			
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// This removes only the chip; the input field keeps its text, and the right
					// button still reads the field.
					mAddGroup.removeView(btn);
				}
			});
			
			mAddGroup.addView(btn);
		}
    	
    	
    };
    
    private void sendSMS(String cellphone,String content) {
        
        Utils.sendSMS(this, cellphone,content);
    }
    
	private void showContacts() {
	        
        // preExcute shows a progress dialog, doInBackground loads and sorts the contacts, and
        // postExcute hides the dialog and hands the flattened rows to the adapter.
        MyAsyncTask task = new MyAsyncTask() {
            
            @Override
            public void preExcute() {
                showProgress("联系人读取中...");
            }
            
            @Override
            public void postExcute() {
                dismissProgress();
                
                ArrayList<ContactInfo> tmpList = new ArrayList<ContactInfo>();
                
                // A contact with a null phone list is kept as it is, a contact with exactly one
                // number is reused with that number set as its cellphone, and a contact with two
                // or more becomes one new ContactInfo per number that carries only the name. For
                // example, numbers A and B give two rows under the same name, while an empty phone
                // list gives no row.
                for( ContactInfo info : infoList){
                	if( info.getPhoneList() == null){

                		tmpList.add(info);
                	}else{
                		
                		for(ContactInfo.PhoneInfo phone : info.getPhoneList()){

                    		if( info.getPhoneList().size() > 0 && info.getPhoneList().size() < 2){

                				info.setCellphone(phone.number);
                    			tmpList.add(info);
                    		}else{
                    			ContactInfo c = new ContactInfo(info.getName());
                    			c.setCellphone(phone.number);
                    			tmpList.add(c);
                    		}
                		}
                	}
                }
                
                adapter.setList(tmpList);
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onCanceld() {
                
            }
            
            @Override
            public void doInBackground() {
                
                ContactUtils.getInstance();
                // Contacts are appended only when the lookup returns a list; on null, infoList
                // stays empty and no rows appear.
                if(ContactUtils.getContactInfo(AddCustomerMobileActivity.this) != null) {
                    
                    ContactUtils.getInstance();
                    infoList.addAll(ContactUtils.getContactInfo(AddCustomerMobileActivity.this));
                }
                
                // Sorting happens before flattening, so the rows split from one contact stay next
                // to each other in the sorted order.
                Collections.sort(infoList, new ContactInfoComparator());
            }
        };
        
        task.Excute();
    
	}
	
	public void addMember(String phone){
		
		String uname = "";
		
		// A null or empty argument means the right button was used, so the typed number is taken
		// instead; if that is empty too, a toast asks for a number and no request is sent.
		if(StringUtils.isNullOrEmpty(phone)){
			phone = mInput.getText().toString().trim();
		}
		
		if(StringUtils.isNullOrEmpty(phone)){
			ToastUtils.showShort(this, "请输入或选择一个电话号码");
			return;
		}
		
        String baseURL = "https://www.store.example/index.php?app=api&mod=Customer&act=addStoreCustomer";
        RequestParams params = new RequestParams();
        // The request carries the user's OAuth token and secret and the current store id along
        // with the number; uname is added only when it is non-empty.
        params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
        params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
        params.put("store_id", SettingLoader.getCurrentStoreId(this));

        if(!StringUtils.isNullOrEmpty(uname)){
        	params.put("uname", uname);
        }
	    
        params.put("cellphone", phone);
        
        
        client.post(baseURL, params, new AsyncHttpResponseHandler() {

            // This code belongs to this one request. -1 is also what an empty body or a parse
            // error leaves behind, so onFinish shows no toast in those cases.
            private int resultCode = -1;
            private String msg;

            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在发出邀请...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("status");

                        String invite_message = null;
                        String invite_phone = null;

                        // Status 1 and status -1 both read the optional invite_phone and
                        // invite_message and pass them to Utils.sendSMS; only status 0 keeps msg
                        // for onFinish to show.
                        if (resultCode == 1) {

                            if (jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
                            }

                            if (jsonObject.has("invite_phone")) {
                                invite_phone = jsonObject.getString("invite_phone");
                            }
                            
                            if (jsonObject.has("invite_url")) {
                            	jsonObject.getString("invite_url");
                            }

                            if (jsonObject.has("invite_message")) {
                                invite_message = jsonObject.getString("invite_message");
                            }
                            
                            sendSMS(invite_phone,invite_message);
                        } else if (resultCode == -1) {

                            msg = jsonObject.getString("msg");
                            if (jsonObject.has("invite_phone")) {
                                invite_phone = jsonObject.getString("invite_phone");
                            }
                            
                            if (jsonObject.has("invite_url")) {
                            	jsonObject.getString("invite_url");
                            }
                           
                            if (jsonObject.has("invite_message")) {
                                invite_message = jsonObject.getString("invite_message");
                            }
                            
                            sendSMS(invite_phone,invite_message);
                        } else if (resultCode == 0) {
                            msg = jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        // A body that fails to parse is treated like status -1, which shows
                        // nothing.
                        resultCode = -1;
                        e.printStackTrace();
                    }
                }
                dismissProgress();
            }

            @Override
            public void onFinish() {
                // Only status 0 shows the server's msg as a toast; other codes were already
                // handled in onSuccess.
                switch (resultCode) {
                    case 0:
                        ToastUtils.showShort(AddCustomerMobileActivity.this, msg);
                        break;
                    default:
                        break;
                }
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The progress dialog from onStart is hidden here on the failure path, just as
                // onSuccess hides it on the success path.
                dismissProgress();
                showPromptToast("您的手机网络不可 用，请检查后再试");
            }
        });

	}
    
}
