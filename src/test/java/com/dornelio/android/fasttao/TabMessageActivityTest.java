/*
 * Exercises the message tab. The first test signs in as chat user 401 and checks the unread count
 * and the system message row at position 0. It reads those messages, then adds a chat by sending
 * from ChatActivity and receiving a reply. It checks that the row at position 1 follows the latest
 * message and opens the chat. The second test checks that a recycled row view loses its avatar
 * when bound to a partner without one.
 */
package com.dornelio.android.fasttao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.ui.message.MessageJobsTest;
import com.dornelio.fasttao.ui.message.SysMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabMessageActivityTest extends BackendTest {

	/** Chats listed with their last message, opened on tap; system messages and contacts reached. */
	@Test
	public void messageTabListsChatPartners() throws Exception {
		MessageJobsTest.signInChat("401");
		ActivityController<TabMessageActivity> controller = Robolectric.buildActivity(TabMessageActivity.class).setup();
		TabMessageActivity tab = controller.get();
		ListView list = tab.findViewById(R.id.msg_listview);
		TextView count = tab.findViewById(R.id.msg_count_tv);
		// The count appears asynchronously, so the test waits for it instead of checking right
		// after setup.
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());
		assertEquals(1, list.getAdapter().getCount());

		// the system messages, read, leave no unread count
		list.performItemClick(null, 0, 0);
		Intent sys = shadowOf(tab).getNextStartedActivity();
		assertEquals(SysMessageActivity.class.getName(), sys.getComponent().getClassName());
		Robolectric.buildActivity(SysMessageActivity.class, sys).setup();
		// Waits until user 401 has read both system messages, then pauses and resumes the tab so
		// it reloads and hides the count.
		waitFor(() -> MessageJobsTest.readBy("401") == 2);
		controller.pause().resume();
		waitFor(() -> count.getVisibility() == View.GONE);

		// a chat opened from a customer's detail, then back to the tab
		controller.pause();
		User user = new User();
		user.setUsername("钱多多");
		user.setNick("钱多多");
		// Set before the chat is sent, and the resume that follows must then list the new chat.
		TabMessageActivity.isCanRefelsh = true;
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("userId", "kt402").putExtra("user", user)).setup().get();
		type(chat, R.id.et_sendmessage, "今天到货了吗");
		chat.findViewById(R.id.btn_send).performClick();
		controller.resume();
		// One row for system messages, plus the new chat at position 1.
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, "钱多多", "今天到货了吗");

		// No resume follows the incoming message, so the row has to update from the received
		// message alone.
		MessageJobsTest.receive("kt402", "到了，下午送来");
		assertRow(list, "钱多多", "到了，下午送来");

		// The partner's id kt402 is passed in the userId extra.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("kt402", open.getStringExtra("userId"));

		tab.findViewById(R.id.title_bar_right_layout).performClick();
		assertEquals(ContactlistActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	/** A row recycled for a partner without an avatar no longer shows the last partner's avatar. */
	@Test
	public void rowWithoutAvatarDropsTheRecycledOne() throws Exception {
		MessageJobsTest.signInChat("411");
		// One partner has an avatar from Backend.qrImage and the other an empty header value.
		String[][] partners = { { "kt402", "钱多多", Backend.qrImage("钱多多") }, { "kt403", "孙女士", "" } };
		for (String[] partner : partners) {
			User user = new User();
			user.setUsername(partner[1]);
			user.setHeader(partner[2]);
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
					.putExtra("userId", partner[0]).putExtra("user", user)).setup().get();
			type(chat, R.id.et_sendmessage, "你好");
			chat.findViewById(R.id.btn_send).performClick();
		}
		ListView list = Robolectric.buildActivity(TabMessageActivity.class).setup().get().findViewById(R.id.msg_listview);
		View[] rows = { list.getAdapter().getView(1, null, list), list.getAdapter().getView(2, null, list) };
		// Both chat rows are built fresh and their order is not fixed, so the test finds which one
		// shows 钱多多.
		int pictured = "钱多多".equals(((TextView) rows[0].findViewById(R.id.listItem_name_TextView)).getText().toString()) ? 0 : 1;
		ImageView icon = rows[pictured].findViewById(R.id.listItem_icon_ImageView);
		// The first drawable is whatever the row shows while loading, and the wait ends once the
		// real avatar replaces it.
		Drawable loading = icon.getDrawable();
		waitFor(() -> icon.getDrawable() != loading);
		Drawable avatar = icon.getDrawable();
		// Rebinds the pictured row's view to the other partner: pictured 0 means position 2, and
		// pictured 1 means position 1.
		list.getAdapter().getView(2 - pictured, rows[pictured], list);
		// Running all pending main-thread work lets any late avatar delivery land before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(avatar, icon.getDrawable());
	}

	/**
	 * Always checks position 1, the first chat row below the system messages.
	 */
	private static void assertRow(ListView list, String name, String content) {
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.listItem_name_TextView)).getText().toString());
		assertEquals(content, ((TextView) row.findViewById(R.id.listItem_content_TextView)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.listItem_time_TextView)).getText().length() > 0);
	}
}
