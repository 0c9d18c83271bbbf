/*
 * Shows the store's chat contacts in a fixed layout of rows: entry rows for notifications and
 * groups, a store-member section and a customer section, with a side bar for jumping to a sort
 * letter. contactList is shared with ChatContactAdapter. getContactList clears it and posts the
 * friends request. The response handler gathers employees and customers into its own lists, then
 * refills contactList in order in onFinish and notifies the adapter. onResume refetches, so the
 * list loads from initView and again on every resume. Tapping a type 0 row opens notifications,
 * the group list or a chat. A context menu deletes a contact on a worker thread.
 */
package com.dornelio.fasttao.ui.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabMessageActivity;
import com.dornelio.fasttao.adapter.ChatContactAdapter;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.InviteMessgeDao;
import com.dornelio.fasttao.im.db.MessageHistoryDao;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.im.db.UserDao;
import com.dornelio.fasttao.utils.CharacterParser;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天联系人界面
 */
public class ContactlistActivity extends BaseActivity {
	private ListView listView;
	private SideBar sidebar;
	/**
	 * Never assigned in this class, so it stays false and onResume refreshes every time.
	 */
	private boolean hidden;
	private ChatContactAdapter adapter;
	/**
	 * Shared with the adapter and refilled in place. The order is: the "申请与通知" and "群聊" rows, the
	 * "店铺成员" row, the employees, the "客户" row, then the customers.
	 */
	private List<User> contactList;
	private InputMethodManager inputMethodManager;
	private MessageHistoryDao mMessageHistoryDao;
	/**
	 * Comes from the launching intent and is forwarded unchanged to every chat opened from this
	 * list.
	 */
	private String shareValue;
	private TextView mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);
		shareValue = getIntent().getStringExtra("shareValue");
		initView();
		mMessageHistoryDao = new MessageHistoryDao(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		sidebar = (SideBar) findViewById(R.id.customer_sidebar);
		mInfo = (TextView) findViewById(R.id.show_customer_info_tv);
		sidebar.setTextView(mInfo);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's first char maps to the first adapter row in that section.
				// -1 means no row has that letter, so the list keeps its position.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		contactList = new ArrayList<User>();
		// Clears the list and starts the request before the adapter exists. The rows arrive later
		// through onFinish, which notifies the adapter created just below over the same list.
		getContactList();
		adapter = new ChatContactAdapter(this, contactList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 分组标题行（店铺成员、客户）不响应点击
				if (adapter.getItem(position).getType() == 0) {
					String username = adapter.getItem(position).getUsername();
					if ("申请与通知".equals(username)) {
						// 进入申请与通知页面
						User user = FastTaoApplication.getInstance()
								.getContactList()
								.get("new_friends");
						user.setUnreadMsgCount(0);
						startActivity(new Intent(ContactlistActivity.this,
								NewFriendsMsgActivity.class));
					} else if ("群聊".equals(username)) {
						// 进入群聊列表页面
						startActivity(new Intent(ContactlistActivity.this,
								GroupsActivity.class));
					} else {
						// 进入聊天页面
						User user = adapter.getItem(position);
						Intent intent = new Intent(ContactlistActivity.this,
								ChatActivity.class);
						intent.putExtra("shareValue", shareValue);
						// A new User is passed to the chat. It carries the tapped contact's name,
						// numeric id, avatar and phone, but its UID is the signed-in user's id.
						// Integer.parseInt throws NumberFormatException for a non-numeric uid. The
						// userId extra is the uid with "kt" in front, e.g. "42" gives "kt42". If
						// the name or uid is null, only shareValue is sent.
						User mUser = new User();
						if (user.getUsername() != null && user.getUID() != null) {
							mUser.setUsername(user.getUsername());
							mUser.setID(Integer.parseInt(user.getUID()));
							mUser.setHeader(user.getHeader());
							mUser.setNick(user.getUsername());
							mUser.setCellphone(user.getCellphone());
							mUser.setUID(SettingLoader.getUserId(ContactlistActivity.this));
							intent.putExtra("userId", "kt" + user.getUID());
							intent.putExtra("user", mUser);
						}
						// Sets a static flag on TabMessageActivity before the chat opens.
						TabMessageActivity.isCanRefelsh = true;
						ContactlistActivity.this.startActivity(intent);
					}
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when the list is touched, unless the window's soft input
				// mode is SOFT_INPUT_STATE_HIDDEN. Returning false lets the list still scroll and
				// handle clicks.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		ImageView addContactView = (ImageView) findViewById(R.id.iv_new_contact);
		addContactView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactlistActivity.this,
						AddContactActivity.class));
			}
		});
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.delete_contact, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_contact) {
			// The row is taken from the long-pressed position in the menu info.
			User tobeDeleteUser = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position);
			// 删除此联系人
			deleteContact(tobeDeleteUser);
			// 删除相关的邀请消息
			InviteMessgeDao dao = new InviteMessgeDao(this);
			dao.deleteMessage(tobeDeleteUser.getUsername());
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	public void deleteContact(final User tobeDeleteUser) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Runs the chat SDK delete, then the local database delete, then removal from the app's
		// in-memory map, in that order. An exception at any step skips the rest and shows its
		// message in a toast, and no earlier step is undone. UI changes go back through
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(
							tobeDeleteUser.getUsername());
					// 删除db和内存中此用户的数据
					UserDao dao = new UserDao(ContactlistActivity.this);
					dao.deleteContact(tobeDeleteUser.getUsername());
					FastTaoApplication.getInstance().getContactList()
							.remove(tobeDeleteUser.getUsername());
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// Removes the row from the shared list, then notifies the adapter so
							// it stops showing the row.
							contactList.remove(tobeDeleteUser);
							adapter.notifyDataSetChanged();

						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(ContactlistActivity.this,
									"删除失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});

				}

			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 刷新ui
	 */
	public void refresh() {
		try {
			// Posted with runOnUiThread, so it runs on the UI thread. When called from onResume,
			// that is already the UI thread, and the block runs right away.
			runOnUiThread(new Runnable() {
				public void run() {
					getContactList();
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list is empty from this point until a successful reply refills it in onFinish.
	 */
	private void getContactList() {
		contactList.clear();
		getFriendsTask();
	}

	/**
	 * 获得通讯录列表
	 */
	private void getFriendsTask() {
		// baseURL
		String baseURL = "https://www.api-host.example/index.php?app=api&mod=Customer&act=getFriends";
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(this));
		params.put("oauth_token",
				UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));

		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private ProgressDialog progressDialog;
			private int resultCode = -1;
			private String msg = "";
			// Each request builds a new handler, so these lists always start empty and never carry
			// rows from an earlier fetch.
			private List<User> employees = new ArrayList<User>();
			private List<User> customers = new ArrayList<User>();

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new ProgressDialog(ContactlistActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("正在加载,请稍等...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						// getString and getJSONArray throw JSONException for a missing key. That
						// sets resultCode to -1, and onFinish then does not refill the list.
						msg = jsonObject.getString("msg");
						if (resultCode == 1) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("employee");

							if (jsonArray != null && jsonArray.length() > 0) {

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonSubObject = jsonArray
											.getJSONObject(i);
									User bean = new User();
									bean.setUID(jsonSubObject.getString("uid"));
									bean.setUsername(jsonSubObject
											.getString("uname"));
									// The sort letter is the first letter of the name's pinyin
									// spelling, uppercased. For example, a spelling starting with
									// "z" gives "Z", and any first char outside A–Z gives "#". The
									// side bar jumps by this letter.
									String pinyin = CharacterParser
											.getInstance()
											.getSelling(bean.getUsername())
											.substring(0, 1).toUpperCase();
									// 正则表达式，判断首字母是否是英文字母

									if (pinyin.matches("[A-Z]")) {
										bean.setSortLetters(pinyin
												.toUpperCase());
									} else {
										bean.setSortLetters("#");
									}
									bean.setHeader(jsonSubObject
											.getString("avatar"));
									employees.add(bean);
								}

							}
							JSONArray jsonArray2 = jsonObject
									.getJSONArray("customer");

							if (jsonArray2 != null && jsonArray2.length() > 0) {

								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonSubObject = jsonArray2
											.getJSONObject(i);
									User bean = new User();
									// Only the first customer is marked with "客户" in HEADIMG.
									if (i == 0) {
										bean.setHEADIMG("客户");
									}
									bean.setUID(jsonSubObject.getString("uid"));
									bean.setUsername(jsonSubObject
											.getString("uname"));
									String pinyin = CharacterParser
											.getInstance()
											.getSelling(bean.getUsername())
											.substring(0, 1).toUpperCase();
									// 正则表达式，判断首字母是否是英文字母

									if (pinyin.matches("[A-Z]")) {
										bean.setSortLetters(pinyin
												.toUpperCase());
									} else {
										bean.setSortLetters("#");
									}
									bean.setHeader(jsonSubObject
											.getString("avatar"));

									customers.add(bean);
								}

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
				progressDialog.dismiss();
				showPromptToast("您的手机网络不可用，请检查后再试");

			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				// Only status 1 refills the list. Any other result, including -1 from a parse
				// failure, leaves it as cleared.
				switch (resultCode) {
				case 1:

					if (contactList != null)
						contactList.clear();
					// 申请与通知 and 群聊 come first, under the nicks that the app's contact map gives them,
					// when the chat sign-in has put them there. Their sort letter matches no side-bar letter.
					Map<String, User> chatContacts = FastTaoApplication.getInstance().getContactList();
					if (chatContacts != null && chatContacts.containsKey("new_friends"))
						contactList.add(new User("申请与通知", 0, "↑"));
					if (chatContacts != null && chatContacts.containsKey("item_groups"))
						contactList.add(new User("群聊", 0, "↑"));
					// The two marker rows (type 1) bracket the employee and customer sections. The
					// item click ignores them.
					contactList.add(new User("店铺成员", 1, Utils
							.getPinYin("店铺成员")));
					contactList.addAll(employees);
					contactList.add(new User("客户", 1, Utils.getPinYin("客户")));
					contactList.addAll(customers);
					// The adapter is notified only after the whole list is rebuilt, so it never
					// shows a half-filled list.
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		});
	}

}
