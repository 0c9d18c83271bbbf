/*
 * Fetches the SDK conversation for the target account, shows its messages in a two-layout list and
 * sends plain text through the chat SDK. The list is rebuilt from conversation.getAllMessages()
 * after every send, on each resume and on every new-message callback. The listener is registered
 * only between onResume and onPause, so messages that arrive while the page is hidden appear at
 * the next resume's refresh.
 */
package com.dornelio.fasttao.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NewMessageListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.im.db.MessageHistoryDao;
import com.dornelio.fasttao.im.db.SettingLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面. Extras: "userId" (chat account of the other side), "user" (User, shown in the title
 * and recorded for the message tab), "shareValue" (sent into the chat at start), "chatType" (1
 * single, 2 group) with "groupId". Any of them may be absent; without an account to talk to the
 * page closes.
 */
public class ChatActivity extends BaseActivity {

	private static final int CHATTYPE_SINGLE = 1;
	private static final int CHATTYPE_GROUP = 2;

	private ListView listView;
	private EditText mEditTextContent;
	private MessageAdapter adapter;
	private EMConversation conversation;
	private String toChatUsername;
	private int chatType;
	private User toUser;

	/**
	 * refresh touches views, so the listener posts it to the UI thread instead of running it on
	 * whatever thread delivers onNewMessage.
	 */
	private NewMessageListener messageListener = new NewMessageListener() {
		@Override
		public void onNewMessage(EMMessage message) {
			runOnUiThread(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// A missing chatType defaults to single chat; only the value 2 selects group mode, and any
		// other number is treated as single.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			toUser = (User) getIntent().getSerializableExtra("user");
		}
		// Returning here before initView leaves conversation null, which onResume checks before
		// registering the listener.
		if (TextUtils.isEmpty(toChatUsername)) {
			showPromptToast("无法获取聊天对象");
			finish();
			return;
		}
		// initView must run before the adapter is attached because it looks up listView; the title
		// uses toUser, already read above.
		initView();
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		refresh();
		if (toUser != null) {
			saveChatUser();
		}

		String shareValue = getIntent().getStringExtra("shareValue");
		// savedInstanceState is null only on first creation, so shared text is sent once and not
		// again after rotation or process restore.
		if (savedInstanceState == null && !TextUtils.isEmpty(shareValue)) {
			sendText(shareValue);
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.topbar_title_TextView);
		if (toUser != null && !TextUtils.isEmpty(toUser.getNick())) {
			title.setText(toUser.getNick());
		} else {
			title.setText(toChatUsername);
		}
		findViewById(R.id.title_bar_back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.title_bar_right_layout).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditTextContent.getText().toString();
				if (content.trim().length() > 0) {
					sendText(content);
				}
			}
		});
	}

	/**
	 * Records the other side for the message tab (MessageHistoryDao rows of the signed-in user,
	 * keyed by the chat account).
	 */
	private void saveChatUser() {
		User record = new User();
		record.setUsername(toChatUsername);
		// Nick falls back to the username, and UID and storeid fall back to the signed-in user's
		// values, e.g. a user without a UID is saved with SettingLoader.getUserId.
		record.setNick(TextUtils.isEmpty(toUser.getNick()) ? toUser.getUsername() : toUser
				.getNick());
		record.setHeader(toUser.getHeader());
		record.setUID(TextUtils.isEmpty(toUser.getUID()) ? SettingLoader.getUserId(this)
				: toUser.getUID());
		record.setStoreid(TextUtils.isEmpty(toUser.getStoreid()) ? SettingLoader
				.getCurrentStoreId(this) : toUser.getStoreid());
		MessageHistoryDao dao = new MessageHistoryDao(this);
		// Deleting before saving leaves one record per chat account, holding the newest data.
		dao.deleteContact(toChatUsername);
		dao.saveContact(record);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Single chat keeps the message's default chat type; only group chat sets it explicitly.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		try {
			EMChatManager.getInstance().sendMessage(message);
			// The input is cleared only when sendMessage returns without an exception, so failed
			// text stays for a retry; the list is refreshed either way.
			mEditTextContent.setText("");
		} catch (EaseMobException e) {
			showPromptToast("发送失败: " + e.getMessage());
		}
		refresh();
	}

	private void refresh() {
		adapter.setMessages(conversation.getAllMessages());
		// Jumps to the newest message, which is the last item of the list.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (conversation == null) {
			return;
		}
		EMChatManager.getInstance().addNewMessageListener(messageListener);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().removeNewMessageListener(messageListener);
	}

	/**
	 * Sent messages on row_sent_message, received ones on row_received_message.
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Starts empty until setMessages; after that the adapter keeps the list reference it is
		 * given rather than copying it.
		 */
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void setMessages(List<EMMessage> list) {
			messages = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// View type 1 is a received message and 0 a sent one; with getViewTypeCount at 2,
			// recycled rows are only reused for the same direction, so the inflated layout
			// matches.
			return getItem(position).direct == EMMessage.Direct.RECEIVE ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			// Thanks to the view types, a recycled convertView already has the right layout, so
			// only its content is reset below.
			if (convertView == null) {
				convertView = inflater.inflate(
						message.direct == EMMessage.Direct.RECEIVE ? R.layout.row_received_message
								: R.layout.row_sent_message, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.iv_userhead))
					.setImageResource(R.drawable.user_icon_big);
			((TextView) convertView.findViewById(R.id.timestamp)).setText(DateUtils
					.getTimestampString(new Date(message.getMsgTime())));
			// Non-text bodies show as an empty bubble instead of keeping text from a recycled row.
			String text = "";
			if (message.getBody() instanceof TextMessageBody) {
				text = ((TextMessageBody) message.getBody()).getMessage();
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(text);
			return convertView;
		}
	}
}
