/*
 * Shows the message tab. A fixed header row opens the system messages, and the list rows are built
 * from the chat SDK's conversations. The list is rebuilt on create, on the first resume after a
 * chat was opened, and whenever a new message arrives while the screen is visible. Each resume
 * also asks the server for the unread system-message count and shows it on the header.
 */
package com.dornelio.android.fasttao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NewMessageListener;
import com.dornelio.fasttao.adapter.TabMessageAdapter;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.common.Configs;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.MessageHistoryDao;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.ui.message.SysMessageActivity;
import com.dornelio.fasttao.utils.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息 tab: the "系统消息" row, then one row per conversation of the chat SDK that has messages,
 * newest first. A row's username is the chat account, as TabMessageAdapter looks the conversation
 * up by it; nick and avatar come from what ChatActivity recorded in MessageHistoryDao.
 */
public class TabMessageActivity extends BaseActivity {

	/** Set by the screens that open a chat: the list is reloaded on the next onResume. */
	public static boolean isCanRefelsh = false;

	private ListView mListView;
	private TextView mCountTextView;
	private TabMessageAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is refilled in place and never replaced.
	 */
	private List<User> mList = new ArrayList<User>();

	/**
	 * The SDK may call this off the main thread, so the rebuild is posted to the UI thread. The
	 * listener is only registered between onResume and onPause.
	 */
	private NewMessageListener messageListener = new NewMessageListener() {
		@Override
		public void onNewMessage(EMMessage message) {
			runOnUiThread(new Runnable() {
				public void run() {
					loadConversations();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		loadConversations();
	}

	private void initView() {
		findViewById(R.id.title_bar_back_layout).setVisibility(View.GONE);
		((TextView) findViewById(R.id.topbar_title_TextView))
				.setText("消息");
		((TextView) findViewById(R.id.common_right_textview)).setText("通讯录");
		findViewById(R.id.title_bar_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(TabMessageActivity.this,
								ContactlistActivity.class));
					}
				});

		mListView = (ListView) findViewById(R.id.msg_listview);
		View sysHeader = getLayoutInflater().inflate(
				R.layout.message_sysmsg_layout, mListView, false);
		((TextView) sysHeader.findViewById(R.id.listItem_name_TextView))
				.setText("系统消息");
		mCountTextView = (TextView) sysHeader.findViewById(R.id.msg_count_tv);
		mListView.addHeaderView(sysHeader);
		adapter = new TabMessageAdapter(this, mList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header occupies the first positions, so a negative index means the
				// system-message header was tapped. For example, with one header, position 0 gives
				// -1 and position 1 gives mList index 0.
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0) {
					startActivity(new Intent(TabMessageActivity.this,
							SysMessageActivity.class));
					return;
				}
				User user = mList.get(index);
				Intent intent = new Intent(TabMessageActivity.this,
						ChatActivity.class);
				// The conversation is looked up by the row's username. Group chats pass chatType 2
				// with the group id, and one-to-one chats pass the user id plus the User itself.
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(user.getUsername());
				if (conversation.isGroup()) {
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", user.getUsername());
				} else {
					intent.putExtra("userId", user.getUsername());
					intent.putExtra("user", user);
				}
				// Set before opening the chat so that the list is reloaded once when this screen
				// resumes.
				isCanRefelsh = true;
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCanRefelsh) {
			// The flag is cleared before reloading, so one chat visit causes only one reload.
			isCanRefelsh = false;
			loadConversations();
		}
		EMChatManager.getInstance().addNewMessageListener(messageListener);
		// The unread count is fetched again on every resume.
		getUnreadCountTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().removeNewMessageListener(messageListener);
	}

	/**
	 * Rebuilds the rows from the SDK's conversations and the recorded chat partners.
	 */
	private void loadConversations() {
		// Known chat partners for the current user, keyed by chat account name.
		Map<String, User> known = new MessageHistoryDao(this)
				.getContactList(SettingLoader.getUserId(this));
		List<User> users = new ArrayList<User>();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			// Empty conversations are skipped. A partner that MessageHistoryDao does not know gets
			// a User that carries only the username.
			if (conversation.getMsgCount() > 0) {
				User user = known.get(conversation.getUserName());
				if (user == null) {
					user = new User();
					user.setUsername(conversation.getUserName());
				}
				users.add(user);
			}
		}
		// Sorts newest first by last message time, comparing the values instead of subtracting the
		// longs. For example, lhs at 200 and rhs at 100 gives -1, so lhs comes first.
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				long l = lastTime(lhs.getUsername());
				long r = lastTime(rhs.getUsername());
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		mList.clear();
		mList.addAll(users);
		adapter.notifyDataSetChanged();
	}

	private long lastTime(String username) {
		// Only called for users built from conversations with at least one message, because empty
		// ones were skipped above.
		return EMChatManager.getInstance().getConversation(username)
				.getLastMessage().getMsgTime();
	}

	/**
	 * 获取未读系统消息数, shown on the "系统消息" row.
	 */
	private void getUnreadCountTask() {
		RequestParams params = new RequestParams();
		params.put("oauth_token", UserManager.getUserToken(getApplicationContext()));
		params.put("oauth_token_secret",
				UserManager.getUserTokenSecret(getApplicationContext()));
		client.post(Configs.MWSSAGRUNREADCOUNT, params, new AsyncHttpResponseHandler() {
			// A fresh handler is made per request, so the count starts at 0 each time. It stays 0
			// unless the reply parses and has status 1.
			private int count = 0;

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject json = new JSONObject(content);
						if (json.getInt("status") == 1) {
							count = json.optInt("count", 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// A count of 0 hides the badge, which also clears one left over from an earlier
				// resume.
				if (count > 0) {
					mCountTextView.setText(String.valueOf(count));
					mCountTextView.setVisibility(View.VISIBLE);
				} else {
					mCountTextView.setVisibility(View.GONE);
				}
			}
		});
	}
}
