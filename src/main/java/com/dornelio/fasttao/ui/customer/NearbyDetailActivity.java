/*
 * Shows the profile and paged activity timeline of one user, whose id arrives in the "userid"
 * intent extra, and lets the current store invite that user. onCreate builds a header view holding
 * the profile widgets. getCustomerDetailsTask then posts the current page, and its handler fills
 * the keys list and map that DetailInfoExpandAdapter was built with. updateUI refreshes the list
 * and the header. Scrolling to the bottom advances nowPage and repeats the request, so later pages
 * are added to the same groups. The invite link opens a two-choice dialog that leads either to
 * addMember, which asks the server to add the user and then sends an SMS, or to a chat screen.
 */
package com.dornelio.fasttao.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabMessageActivity;
import com.dornelio.fasttao.adapter.DetailInfoExpandAdapter;
import com.dornelio.fasttao.bean.Employee;
import com.dornelio.fasttao.bean.TimeLine;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.core.StringUtils;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.utils.LogUtil;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MMAlert;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyDetailActivity extends BaseActivity implements View.OnClickListener{
	private ExpandableListView mDetailLv = null;
    private DetailInfoExpandAdapter adapter = null;
    private TextView text_invite,text_status,text_instance,text_user;
    private ImageView img_avatar,img_sex;
    private LinearLayout title_bar_back_layout,layout_invite;
    /**
     * totalPages and nowPage are taken from each successful reply, and the scroll listener
     * compares them to decide whether another page exists.
     */
    private int totalPages;
    private int count;
    private int nowPage = 1;
    /**
     * Group headers in first-seen order, each the Utils.formatTime string of an item's mtime. The
     * adapter was constructed with these same keys and map instances, so they are only mutated
     * here and never reassigned.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Maps each key in keys to that group's timeline items in arrival order, so an item from a
     * later page joins an existing group instead of creating a second one.
     */
    private HashMap<String, ArrayList<TimeLine>> map = new HashMap<String, ArrayList<TimeLine>>();
    
    private String userid;
    /**
     * Set from the reply's "user" object and null until one arrives; updateUser, the chat choice
     * and addMember all check for null before using it.
     */
    protected Employee employee;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_detail);
		initView();
		userid = getIntent().getStringExtra("userid");
		// The first call loads page 1, the initial value of nowPage.
		getCustomerDetailsTask();
	}
	private void initView(){
        mDetailLv = (ExpandableListView) findViewById(R.id.detail_info_list);
        // The profile block is inflated as a list header rather than placed in the layout, so it
        // scrolls with the timeline and counts as one extra row in the list's positions and
        // getCount.
        View view = View.inflate(this, R.layout.layout_timeline_top, null);
        title_bar_back_layout = (LinearLayout) view.findViewById(R.id.title_bar_back_layout);
        title_bar_back_layout.setVisibility(View.VISIBLE);
        title_bar_back_layout.setOnClickListener(this);
        layout_invite = (LinearLayout) view.findViewById(R.id.layout_invite);
        layout_invite.setVisibility(View.VISIBLE);
        text_invite = (TextView) view.findViewById(R.id.text_invite);
        text_invite.setOnClickListener(this);
        img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
        text_status = (TextView) view.findViewById(R.id.text_status);
        text_user = (TextView) view.findViewById(R.id.text_user);
        img_sex = (ImageView) view.findViewById(R.id.img_sex);
        text_instance = (TextView) view.findViewById(R.id.text_instance);
        // The header is added before setAdapter because older Android versions reject a header
        // added after an adapter has been set.
        mDetailLv.addHeaderView(view);
        adapter = new DetailInfoExpandAdapter(this, map, keys);
        mDetailLv.setAdapter(adapter);
        // Removes the default expand/collapse arrow, since groups are never allowed to collapse
        // here.
        mDetailLv.setGroupIndicator(null);
        mDetailLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						//判断是否有下一页
						if(nowPage < totalPages){
							// The next page is requested only when the list is idle and the last
							// row, with the header included in getCount, is visible. For example,
							// with nowPage 2 and totalPages 3 this requests page 3, and at 3 of 3
							// nothing happens. nowPage is raised before the request so onFinish
							// can step it back if the load fails.
							nowPage += 1;
							getCustomerDetailsTask();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        // 拦截分组点击，使分组保持展开
        mDetailLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click, so tapping a group header never collapses it;
            // updateUI expands every group after each load.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }
	/**
	 * Posts nowPage for the user id in the intent, along with the current store and the OAuth
	 * token pair. The handler keeps its own resultCode, starting at -1, which onSuccess overwrites
	 * and onFinish reads to choose the toast and to roll back nowPage.
	 */
	private void getCustomerDetailsTask(){
		
		String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Customer&act=getCustomerTimeline";
		RequestParams params = new RequestParams();
		params.put("uid", getIntent().getStringExtra("userid"));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("page", String.valueOf(nowPage));
		client.post(baseURL, params,new AsyncHttpResponseHandler(){
			private int resultCode = -1;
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
				if(!TextUtils.isEmpty(content)){
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						// The profile is parsed whenever "user" is present, even when status is
						// not 1, and it replaces any earlier employee.
						if(jsonObject.has("user")){
							JSONObject uJson = jsonObject.getJSONObject("user");
							if(null != uJson){
								employee = new Employee();
								employee.parser(uJson);
							}
						}
						if(1 == resultCode){
							count = jsonObject.getInt("count");
							totalPages = jsonObject.getInt("totalPages");
							// The server's nowPage overwrites the local counter, so the next
							// scroll continues from the page the server reports.
							nowPage = jsonObject.getInt("nowPage");
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if(jsonArray != null && jsonArray.length() > 0)
							{
								for(int i = 0; i < jsonArray.length(); i++)
								{
									TimeLine timeline = new TimeLine();
									timeline.parser((JSONObject) jsonArray.opt(i));
									// Items are grouped by their formatted mtime. If page 1 yields
									// items whose keys come out as A, B, A, then keys becomes [A,
									// B] and map holds A with two items and B with one. A later
									// item keyed A is appended to that same group.
									if(!keys.contains(Utils.formatTime(timeline.getMtime())))
									{
										keys.add(Utils.formatTime(timeline.getMtime()));
									}
									if (map.containsKey(Utils.formatTime(timeline.getMtime()))){
										ArrayList<TimeLine> arrayList = map.get(Utils.formatTime(timeline.getMtime()));
										// A key that is present but maps to a null list is handled
										// like a missing key and gets a fresh list.
										if(arrayList == null)
										{
											arrayList = new ArrayList<TimeLine>();
											arrayList.add(timeline);
											map.put(Utils.formatTime(timeline.getMtime()), arrayList);
										}else{
											arrayList.add(timeline);
										}
									}else{
										ArrayList<TimeLine> arrayList = new ArrayList<TimeLine>();
										arrayList.add(timeline);
										map.put(Utils.formatTime(timeline.getMtime()), arrayList);
									}
								}
							}
						}else{
							// Any non-1 status keeps the server's msg for the toast in onFinish;
							// getString throws if msg is absent, which lands in the catch and sets
							// resultCode to -1.
							msg = jsonObject.getString("msg");
						}
						// updateUI runs for any parsed status, so the header picks up a "user"
						// object even when status is not 1.
						updateUI();
					} catch (JSONException e) {
						// A malformed body skips updateUI, and onFinish then treats the load as
						// failed.
						resultCode = -1;
						e.printStackTrace();
					}
				}else{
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
				if (resultCode != 1 && nowPage > 1) nowPage--; // 加载更多失败，下次仍请求这一页
				// Only status 1 is silent; -1, 0 and any other code all show msg.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(NearbyDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(NearbyDetailActivity.this, msg);
					break;
				case 1:
					break;
				default:
					ToastUtils.showShort(NearbyDetailActivity.this, msg);
					break;
				}
			}
		});
	}
	/**
	 * Refreshes the adapter and then expands every group, because groups start collapsed and
	 * cannot be opened by tapping; the profile header is refreshed last.
	 */
	protected void updateUI() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mDetailLv.expandGroup(i);
        }
        updateUser();
    }
	/**
	 * Does nothing until employee is set. Sex 1 shows the male icon and any other value the female
	 * icon, and text_instance always gets the same fixed text.
	 */
	private void updateUser(){
		if(null != employee){
			AQuery aQuery = new AQuery(this);
			ImageOptions options = new ImageOptions();
			aQuery.id(img_avatar).image(employee.getAvatar(), options);
			text_status.setVisibility(View.VISIBLE);
			text_status.setText(employee.getRolename());
			text_user.setText(employee.getUname());
			img_sex.setVisibility(View.VISIBLE);
			img_sex.setImageResource(employee.getSex()==1?R.drawable.my_icon_man:R.drawable.my_icon_woman);
			text_instance.setText("未知");
		}
	}
	/**
	 * Choice 0 goes to addMember. Choice 1 opens ChatActivity and attaches the user and a
	 * "kt"-prefixed id only when employee, its uname and its uid are all non-null; otherwise the
	 * chat screen starts without those extras.
	 */
	private void showRightDialog(){
		MMAlert.showAlert(this, "邀请成为客户", new String[]{ "发邀请短信", "消息给好友"},
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							addMember();
							break;
						case 1:
							Intent intent = new Intent(NearbyDetailActivity.this,ChatActivity.class);
							User user = new User();
							if(employee != null && employee.getUname() != null && employee.getUid() != null){
								user.setUsername(employee.getUname());
								// Integer.parseInt throws NumberFormatException if the uid is not
								// numeric.
								user.setID(Integer.parseInt(employee.getUid()));
								user.setHeader(employee.getAvatar());
								user.setNick(employee.getUname());
								user.setCellphone(employee.getCellphone());
								user.setUID(SettingLoader.getUserId(NearbyDetailActivity.this));
								intent.putExtra("userId", "kt" + employee.getUid());
								intent.putExtra("user", user);
							}
							// This static flag is set before every chat launch, whether or not the
							// extras were attached.
							TabMessageActivity.isCanRefelsh = true;
							startActivity(intent);
							break;
						}
					}
				});
	}
	private void sendSMS(String cellphone, String content) {
		Utils.sendSMS(this, cellphone, content);
	}
	/**
	 * Returns at once when there is no profile or no cellphone, since the request is built around
	 * employee's cellphone.
	 */
	public void addMember() {
	if (employee == null || StringUtils.isNullOrEmpty(employee.getCellphone())) {
			return;
		}
		String uname = "";
		String baseURL = "https://www.shop-api.example/index.php?app=api&mod=Customer&act=addStoreCustomer";
		RequestParams params = new RequestParams();
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(getApplicationContext()));
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		if (!StringUtils.isNullOrEmpty(uname)) {
			params.put("uname", uname);
		}
		params.put("cellphone", employee.getCellphone());
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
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
						msg = jsonObject.optString("msg");
						// Status 1 and status -1 both lead to sendSMS with the server's
						// invite_phone and invite_message, either of which stays null if its field
						// is absent. Status -1 also shows msg as a toast in onFinish, while status
						// 1 shows none.
						if (resultCode == 1) {/*邀请用户成功*/
							String cellphone = null, invite_message = null;
							if(jsonObject.has("msg")){
								msg = jsonObject.getString("msg");
							}
							if(jsonObject.has("invite_phone")){
								cellphone = jsonObject.getString("invite_phone");
							}
							if(jsonObject.has("invite_url")){
								jsonObject.getString("invite_url");
							}
							if(jsonObject.has("invite_message")){
								invite_message = jsonObject.getString("invite_message");
							}
							sendSMS(cellphone, invite_message);
						} else if (resultCode == -1) {
							msg = jsonObject.getString("msg");
							String cellphone = null, invite_message = null;
							if(jsonObject.has("invite_phone")){
								cellphone = jsonObject.getString("invite_phone");
							}
							if(jsonObject.has("invite_url")){
								jsonObject.getString("invite_url");
							}
							if(jsonObject.has("invite_message")){
								invite_message = jsonObject.getString("invite_message");
							}
							sendSMS(cellphone, invite_message);
						}
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
				// The progress dialog is dismissed here for every parsed or empty reply; a network
				// failure dismisses it in onFailure instead.
				dismissProgress();
			}

			@Override
			public void onFinish() {
				// Toasts msg only for -1 and 0, so a successful invite shows no toast.
				switch (resultCode) {
				case -1:
					ToastUtils.showShort(NearbyDetailActivity.this, msg);
					break;
				case 0:
					ToastUtils.showShort(NearbyDetailActivity.this, msg);
					break;
				default:
					break;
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
	
	@Override
	public void onClick(View v) {
		// Back closes the screen, and the invite text opens the two-choice dialog.
		switch(v.getId()){
		case R.id.title_bar_back_layout:
			finish();
			break;
		case R.id.text_invite:
			showRightDialog();
			break;
		}
	}

}
