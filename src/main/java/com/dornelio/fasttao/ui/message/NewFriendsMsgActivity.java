/*
 * Loads the friend-invitation rows from the local database once, in onCreate, and shows them in a
 * list. The rows are copied into msgs as two-element arrays and the cursor is closed, so the
 * adapter never touches the database. Rows added while the screen stays open are not shown until
 * the activity is created again.
 */
package com.dornelio.fasttao.ui.message;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.im.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请与通知: the friend invitations kept in the "new_friends_msgs" table, newest first.
 */
public class NewFriendsMsgActivity extends BaseActivity {

	/** Each row: username, reason. */
	private List<String[]> msgs = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		((TextView) findViewById(R.id.topbar_title_TextView)).setText("申请与通知");
		findViewById(R.id.title_bar_right_layout).setVisibility(View.GONE);
		findViewById(R.id.title_bar_back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		SQLiteDatabase db = DbOpenHelper.getInstance(this).getReadableDatabase();
		// The projection order fixes the indexes read below: 0 is username and 1 is reason.
		Cursor cursor = db.query("new_friends_msgs", new String[] { "username", "reason" },
				null, null, null, null, "id desc");
		while (cursor.moveToNext()) {
			// The values are copied out so the cursor can be closed straight after the loop.
			msgs.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		// Closed only after every row has been read; closing earlier would break moveToNext.
		cursor.close();

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return msgs.size();
			}

			@Override
			public String[] getItem(int position) {
				return msgs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given, so the inflate cost is paid only for
				// visible rows.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.row_invite_msg,
							parent, false);
				}
				((TextView) convertView.findViewById(R.id.name)).setText(getItem(position)[0]);
				((TextView) convertView.findViewById(R.id.message))
						.setText(getItem(position)[1]);
				return convertView;
			}
		});
	}
}
