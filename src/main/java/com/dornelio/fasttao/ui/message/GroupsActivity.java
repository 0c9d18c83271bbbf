/*
 * Lists the group conversations the chat SDK knows about and opens ChatActivity for the tapped
 * group. onCreate sets up the title bar, an adapter that reads groupIds directly and the row click
 * handler. onResume refills groupIds from EMChatManager and notifies the adapter, so the list is
 * rebuilt every time the screen comes back to the front. The Android lifecycle runs onCreate
 * before onResume, so adapter is always assigned when onResume uses it.
 */
package com.dornelio.fasttao.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊: the group conversations of the chat SDK; a tap opens the group chat.
 */
public class GroupsActivity extends BaseActivity {

	/**
	 * Shared by the adapter and the click listener, so a row's position is also its index here.
	 */
	private List<String> groupIds = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_groups);
		((TextView) findViewById(R.id.topbar_title_TextView)).setText("群聊");
		findViewById(R.id.title_bar_right_layout).setVisibility(View.GONE);
		findViewById(R.id.title_bar_back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ListView listView = (ListView) findViewById(R.id.list);
		// Kept in a field because onResume has to call notifyDataSetChanged on it after reloading.
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return groupIds.size();
			}

			@Override
			public String getItem(int position) {
				return groupIds.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when the list has no recycled row to reuse; the text is reset on
				// every call either way.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.row_group, parent, false);
				}
				((TextView) convertView.findViewById(R.id.name)).setText(getItem(position));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
				intent.putExtra("chatType", 2);
				// Reads the id from the same index the tapped row displayed.
				intent.putExtra("groupId", groupIds.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so that repeated resumes do not append the same ids again.
		groupIds.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()
				.values()) {
			if (conversation.isGroup()) {
				// The conversation's user name is what serves as the group id, both in the row
				// text and in the extra passed to ChatActivity.
				groupIds.add(conversation.getUserName());
			}
		}
		adapter.notifyDataSetChanged();
	}
}
