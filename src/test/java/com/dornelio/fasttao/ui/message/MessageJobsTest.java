/*
 * Robolectric tests that drive the messaging screens against the in-test Backend and the chat SDK.
 * They cover the store notices, the contact list with its headers and letter side bar, one-to-one
 * and group chats, adding contacts and friend requests. Each test signs in a seed user first, with
 * signIn or signInChat. It then builds activities through Robolectric and checks their adapters,
 * the intents they start and their toasts. A test that adds rows to Backend lists removes them
 * again in a finally block, so the next test sees the seed data unchanged.
 */
package com.dornelio.fasttao.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.im.db.DbOpenHelper;
import com.dornelio.fasttao.views.SideBar;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends BackendTest {

	/** Signs in as seed user 4xx and waits until the app has signed in to the chat as "kt"+uid. */
	public static void signInChat(String uid) {
		// The phone number is "13800000" followed by the three-digit uid, so "402" signs in as
		// "13800000402"; every seed user here shares the same password.
		signIn("13800000" + uid, "123456");
		// The chat sign-in follows the backend sign-in, so this condition holds only once the
		// SDK's current user is "kt" plus the uid, e.g. "kt402". Tests that send or read chat
		// messages depend on that.
		waitFor(() -> ("kt" + uid).equals(EMChatManager.getInstance().getCurrentUser()));
	}

	/** The other side sends a text to the signed-in user. */
	public static void receive(String from, String text) throws EaseMobException {
		// Builds an incoming text message and hands it to the chat manager as a delivered message,
		// so screens that listen for new messages update. The sender must be a chat id such as
		// "kt410".
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(message);
	}

	/** How many of store 1's notices the user has read. */
	public static int readBy(String uid) {
		int n = 0;
		for (Map<String, Object> notice : Backend.filter("notices", "store_id", "1")) {
			// A notice without a read_by list counts as unread through the empty default. Each
			// notice adds 1 only if its list contains the uid, so two read notices give 2.
			n += ((List<?>) notice.getOrDefault("read_by", List.of())).contains(uid) ? 1 : 0;
		}
		return n;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ChatActivity openChat(Intent intent) {
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The system messages list the notices of the user's store, newest first; they become read. */
	@Test
	public void systemMessagesListStoreNotices() {
		signIn("13800000404", "123456");
		SysMessageActivity sys = Robolectric.buildActivity(SysMessageActivity.class).setup().get();
		ListView list = sys.findViewById(R.id.sys_mag_listview);
		// The count reaches 2 only after the notices have loaded; reading rows earlier would see
		// an empty adapter.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("系统消息", text(sys, R.id.name));
		// Row 0 holds the newest notice and row 1 the older one, which is how the newest-first
		// order is checked.
		assertEquals("新品到店，请及时上架", text(list.getAdapter().getView(0, null, list), R.id.listItem_name_TextView));
		assertEquals("五一假期营业时间调整", text(list.getAdapter().getView(1, null, list), R.id.listItem_name_TextView));
		assertEquals(View.GONE, sys.findViewById(R.id.no_data_layout).getVisibility());
		// Only opening the list marked them, so both of store 1's notices now carry 404 in
		// read_by.
		assertEquals(2, readBy("404"));
	}

	/** A user without notices sees the empty view. */
	@Test
	public void systemMessagesEmptyShowsNoData() {
		signInChat("409");
		SysMessageActivity sys = Robolectric.buildActivity(SysMessageActivity.class).setup().get();
		waitFor(() -> sys.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		// An empty result gives both a toast and the no-data layout, while the list itself is
		// hidden.
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, sys.findViewById(R.id.sys_mag_listview).getVisibility());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Members and customers under their headers; a tap opens that chat; the side bar jumps. */
	@Test
	public void contactsOpenChatsAndJumpByLetter() {
		signInChat("402");
		// Adds user 413 as a customer of store 1. Its name starts with a digit, so it sorts under
		// "#" at the very end of the list. The HashMap copies make the maps mutable, and remove()
		// later finds them again by equals.
		Map<String, Object> counter = new HashMap<>(Map.of("uid", "413", "uname", "9号柜台", "avatar", ""));
		Map<String, Object> customer = new HashMap<>(Map.of("store_id", "1", "uid", "413"));
		Backend.list("users").add(counter);
		Backend.list("customers").add(customer);
		try {
			contactsJumpByLetter();
		} finally {
			Backend.list("customers").remove(customer);
			Backend.list("users").remove(counter);
		}
	}

	private void contactsJumpByLetter() {
		ContactlistActivity contacts = Robolectric.buildActivity(ContactlistActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.list);
		// The member section lists one row fewer than the employees of store 1 whose status is
		// "1". For example, 5 active employees give 4 member rows.
		int employees = Backend.filter("employees", "store_id", "1").stream()
				.filter(m -> "1".equals(String.valueOf(m.get("status")))).toArray().length - 1;
		int customers = Backend.filter("customers", "store_id", "1").size();
		// The 4 extra rows are the two entry rows "申请与通知" and "群聊" plus the two section headers.
		// With 4 members and 3 customers the adapter holds 11 rows.
		waitFor(() -> list.getAdapter().getCount() == employees + customers + 4);
		assertEquals("店铺成员", text(list.getAdapter().getView(2, null, list), R.id.header));
		// Positions 0 and 1 are the entries and 2 is the member header, so the customer header
		// sits at members + 3. With 4 members that is position 7.
		assertEquals("客户", text(list.getAdapter().getView(employees + 3, null, list), R.id.header));
		int cai = position(list, "蔡琳");
		assertTrue(cai > employees + 3);

		// Tapping a header starts nothing.
		list.performItemClick(null, employees + 3, 0);
		assertNull(shadowOf(contacts).getNextStartedActivity());
		// Tapping a customer row starts ChatActivity with the customer's chat id and a User extra;
		// building that intent shows the nick as the page title.
		list.performItemClick(null, cai, 0);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals("kt411", chat.getStringExtra("userId"));
		assertEquals("蔡琳", ((User) chat.getSerializableExtra("user")).getNick());
		assertEquals("蔡琳", text(openChat(chat), R.id.topbar_title_TextView));

		SideBar bar = contacts.findViewById(R.id.customer_sidebar);
		// The bar is split evenly into 27 slots, A to Z and then "#". The centre of slot i is (i +
		// 0.5) / 27 of the height, so 2.5 / 27 hits index 2, "C".
		float y = bar.getHeight() * 2.5f / 27; // "C"
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// Idling the main looper runs whatever the touch posted before the overlay text and scroll
		// position are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("C", text(contacts, R.id.show_customer_info_tv));
		assertTrue(list.getFirstVisiblePosition() > 0);
		// The first visible row after the jump is the first item whose sort letters start with the
		// touched letter.
		assertEquals("C", ((User) list.getAdapter().getItem(list.getFirstVisiblePosition())).getSortLetters().substring(0, 1));
		// Sliding to the centre of the last slot selects "#", which scrolls the digit-named
		// counter into the last visible row.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5, bar.getHeight() * 26.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("#", text(contacts, R.id.show_customer_info_tv));
		assertEquals(position(list, "9号柜台"), list.getLastVisiblePosition());

		// without the chat sign-in's contact map (as just after registering) neither 申请与通知 nor 群聊 shows
		FastTaoApplication.getInstance().setContactList(null);
		ListView fresh = Robolectric.buildActivity(ContactlistActivity.class).setup().get().findViewById(R.id.list);
		waitFor(() -> fresh.getAdapter().getCount() == employees + customers + 2);
		assertEquals("店铺成员", text(fresh.getAdapter().getView(0, null, fresh), R.id.header));
	}

	/** A share from a share grid is sent into the chat opened from the contacts. */
	@Test
	public void contactsSendShareIntoChat() {
		signInChat("402");
		String share = "快来看看我的小店 http://www.shop.example/store_1.html";
		// The shareValue extra is carried into the chat opened from the list, where it is sent at
		// once without typing.
		ContactlistActivity contacts = Robolectric.buildActivity(ContactlistActivity.class,
				new Intent().putExtra("shareValue", share)).setup().get();
		ListView list = contacts.findViewById(R.id.list);
		waitFor(() -> position(list, "赵小明") > 0);
		list.performItemClick(null, position(list, "赵小明"), 0);
		ChatActivity chat = openChat(shadowOf(contacts).getNextStartedActivity());
		ListView messages = chat.findViewById(R.id.list);
		// The share appears both as the last chat row and as the last message of the conversation
		// with kt401, the member tapped here.
		assertEquals(share, text(messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages), R.id.tv_chatcontent));
		assertEquals(share, ((TextMessageBody) EMChatManager.getInstance().getConversation("kt401").getLastMessage().getBody()).getMessage());
	}

	/**
	 * Returns the index of the first item whose username matches, or -1. Every adapter item,
	 * headers included, must be a User or the cast throws.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((User) list.getAdapter().getItem(i)).getUsername())) {
				return i;
			}
		}
		return -1;
	}

	/** The chat shows the conversation, sends a typed message and shows a received one. */
	@Test
	public void chatSendsAndReceives() throws Exception {
		signInChat("403");
		User amy = new User();
		amy.setUsername("Amy");
		amy.setNick("Amy");
		// A chat opened with userId and a User extra takes its title from the user's nick.
		ChatActivity chat = openChat(new Intent().putExtra("userId", "kt410").putExtra("user", amy));
		ListView list = chat.findViewById(R.id.list);
		assertEquals("Amy", text(chat, R.id.topbar_title_TextView));
		int before = list.getAdapter().getCount();
		type(chat, R.id.et_sendmessage, "您好，订单已发货");
		chat.findViewById(R.id.btn_send).performClick();
		// Sending adds exactly one row and clears the input field.
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("", text(chat, R.id.et_sendmessage));
		// The sent message lands in the conversation keyed by the partner's id, with the signed-in
		// chat id as sender.
		EMMessage sent = EMChatManager.getInstance().getConversation("kt410").getLastMessage();
		assertEquals("kt403", sent.getFrom());
		assertEquals("您好，订单已发货", ((TextMessageBody) sent.getBody()).getMessage());

		receive("kt410", "收到，谢谢");
		// The received message follows the sent one, so it is the row at before + 1.
		View row = list.getAdapter().getView(before + 1, null, list);
		assertEquals("收到，谢谢", text(row, R.id.tv_chatcontent));
	}

	/** A group chat from a notification; no partner closes the page; not signed in to the chat. */
	@Test
	public void chatFromNotificationAndFailures() throws Exception {
		signInChat("403");
		// chatType 2 with a groupId opens a group chat, titled with the group id.
		ChatActivity group = openChat(new Intent().putExtra("chatType", 2).putExtra("groupId", "grp403"));
		assertEquals("grp403", text(group, R.id.topbar_title_TextView));
		type(group, R.id.et_sendmessage, "大家好");
		group.findViewById(R.id.btn_send).performClick();
		// Sending creates the conversation as a group one.
		assertTrue(EMChatManager.getInstance().getConversation("grp403").isGroup());

		// chatType 1 without a userId has no partner: the page finishes during setup and shows a
		// toast.
		ChatActivity none = openChat(new Intent().putExtra("chatType", 1));
		assertTrue(none.isFinishing());
		assertEquals("无法获取聊天对象", ShadowToast.getTextOfLatestToast());

		// After the chat logout the send fails with a toast, and the typed text stays in the
		// field.
		EMChatManager.getInstance().logout();
		ChatActivity offline = openChat(new Intent().putExtra("userId", "kt410"));
		type(offline, R.id.et_sendmessage, "在吗");
		offline.findViewById(R.id.btn_send).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送失败"));
		assertEquals("在吗", text(offline, R.id.et_sendmessage));
	}

	/** Add-contact from the contact list, the group list and the friend requests. */
	@Test
	public void addContactGroupsAndNewFriends() throws Exception {
		signInChat("404");
		try {
			// The account may already exist from an earlier run. The exception is ignored so the
			// test continues either way.
			EMChatManager.getInstance().createAccountOnServer("kt412", "pwd");
		} catch (EaseMobException exists) {
		}
		ContactlistActivity contacts = Robolectric.buildActivity(ContactlistActivity.class).setup().get();
		contacts.findViewById(R.id.iv_new_contact).performClick();
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		// kt412 exists on the chat server, so adding succeeds and the name joins the contact list.
		// kt499 then fails with a "添加失败" toast.
		type(add, R.id.edit_note, "kt412");
		add.findViewById(R.id.indicator).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(EMChatManager.getInstance().getContactUserNames().contains("kt412"));
		type(add, R.id.edit_note, "kt499");
		add.findViewById(R.id.indicator).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("添加失败"));

		// A group message to grp404 makes the group known, after which the contact list shows the
		// two entry rows above the sections.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setFrom("kt401");
		message.setReceipt("grp404");
		message.addBody(new TextMessageBody("今晚盘点"));
		EMChatManager.getInstance().receiveMessage(message);
		ListView rows = contacts.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 2);
		assertEquals("申请与通知", text(rows.getAdapter().getView(0, null, rows), R.id.name));
		assertEquals("群聊", text(rows.getAdapter().getView(1, null, rows), R.id.name));
		// Row 1 is "群聊", which opens GroupsActivity. Tapping the group there starts a chat with
		// chatType 2 and the group id.
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(contacts).getNextStartedActivity();
		assertEquals(GroupsActivity.class.getName(), open.getComponent().getClassName());
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, open).setup().get();
		ListView list = groups.findViewById(R.id.list);
		assertEquals("grp404", text(list.getAdapter().getView(0, null, list), R.id.name));
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(2, chat.getIntExtra("chatType", 1));
		assertEquals("grp404", chat.getStringExtra("groupId"));

		ContentValues invite = new ContentValues();
		invite.put("username", "kt411");
		invite.put("reason", "加个好友呗");
		// Writes a friend request straight into the signed-in user's new_friends_msgs table. Row
		// 0, "申请与通知", then lists it by username and reason.
		DbOpenHelper.getInstance(groups).getWritableDatabase().insert("new_friends_msgs", null, invite);
		rows.performItemClick(null, 0, 0);
		open = shadowOf(contacts).getNextStartedActivity();
		assertEquals(NewFriendsMsgActivity.class.getName(), open.getComponent().getClassName());
		NewFriendsMsgActivity friends = Robolectric.buildActivity(NewFriendsMsgActivity.class, open).setup().get();
		ListView requests = friends.findViewById(R.id.list);
		View row = requests.getAdapter().getView(0, null, requests);
		assertEquals("kt411", text(row, R.id.name));
		assertEquals("加个好友呗", text(row, R.id.message));

		// After switching user the screen reads that user's database, so the request inserted for
		// 404 is not listed.
		signInChat("402"); // another user of the device reads his own database
		NewFriendsMsgActivity others = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		assertEquals(0, ((ListView) others.findViewById(R.id.list)).getAdapter().getCount());
	}
}
