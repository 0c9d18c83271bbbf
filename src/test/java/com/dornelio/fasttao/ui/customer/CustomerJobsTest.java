/*
 * Tests of the customer screens: the customer tab, the add-customer hub and its screens, search,
 * nearby people, customer and stranger detail, and the VIP and delete menus. Each test signs in to
 * the shared backend and works in a chosen store. It then acts through views, synthetic touch
 * drags and dialog items. Next it waits with waitFor for replies, and compares what adapters show
 * with rows read directly from the backend's users, customers and timelines tables. Helpers that
 * add users hold the Backend.class lock so uid choice and insert happen together. Contacts serves
 * the address book from a static list that each test using it clears first.
 */
package com.dornelio.fasttao.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.utils.DistanceUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.easemob.chat.EMChatManager;
import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabCustomerActivity;
import com.dornelio.android.fasttao.TabMessageActivity;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.utils.UserManager;

import android.provider.MediaStore;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import com.dornelio.fasttao.ui.mycard.MycardJobsTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends BackendTest {

	/** Signs in as the owner of stores 1 and 2 and works in the given store, as the store switch leaves it. */
	private static void signInTo(String storeId) {
		// The store id is written after signIn has returned with the next screen started, so
		// screens built afterwards read this id.
		signIn("13800000001", "123456");
		SettingLoader.setCurrentStoreId(RuntimeEnvironment.getApplication(), storeId);
	}

	/** A new user of this area's uid range, made a customer of store 1 when asked; returns its uid. */
	private static String newUser(String name, boolean customer) {
		// Holding the Backend.class lock makes the free-uid search and the inserts one step for
		// callers that lock the same object. Two unlocked callers could otherwise take the same
		// uid.
		synchronized (Backend.class) {
			// Takes the first uid from 300 upward with no user row. For example, if 300 and 301
			// exist, the new user gets 302.
			int uid = 300;
			while (Backend.find("users", "uid", uid) != null) {
				uid++;
			}
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("uid", String.valueOf(uid));
			// The login is "136" plus eight digits, formed from uid times 1000 plus a random
			// 0–999. For uid 305 and a random 42, the digits are 00305042. Distinct uids give
			// distinct logins while uid stays below 100000.
			user.put("login", "136" + String.format("%08d", uid * 1000 + (int) (Math.random() * 1000)));
			user.put("uname", name);
			user.put("sex", "2");
			Backend.list("users").add(user);
			if (customer) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("store_id", "1");
				row.put("uid", String.valueOf(uid));
				// vip is stored as Integer 0. The VIP test later compares this field with Integer
				// 0 and 1.
				row.put("vip", 0);
				Backend.list("customers").add(row);
			}
			return String.valueOf(uid);
		}
	}

	/**
	 * Returns the uid's customers row for store 1 only, or null when the user is not a customer
	 * there. Rows the same uid has in other stores are skipped.
	 */
	private static Map<String, Object> customerRow(String uid) {
		for (Map<String, Object> row : Backend.filter("customers", "uid", uid)) {
			if ("1".equals(row.get("store_id"))) {
				return row;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The header of a detail screen (title bar, profile), above its timeline. */
	private static View header(Activity detail) {
		ExpandableListView list = detail.findViewById(R.id.detail_info_list);
		// Adapter position 0 is the header. Asking with no view to reuse builds it from the
		// adapter's current data, not from what is laid out on screen.
		return list.getAdapter().getView(0, null, list);
	}

	/** The texts of a list's rows, as its adapter shows them. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Going through the adapter reads every row, including rows scrolled out of view.
			texts.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return texts;
	}

	/** Finds the view that shows the text under root (a dialog's or a grid's), or null. */
	private static View withText(View root, String text) {
		// Depth-first search on exact whole-text equality; the first match in child order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps an item of the bottom menu (MMAlert) or a dialog now shown. */
	private static void tapDialog(String item) {
		// Only the latest dialog is searched, so the item must be on the dialog opened most
		// recently.
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View view = withText(root, item);
		assertNotNull(item, view);
		view.performClick();
	}

	private static void drag(View view, float fromY, float toY) {
		// Sends a down event, five moves at equal steps 10 ms apart, then an up event at 60 ms,
		// all at x 10. From 20 to 420, the moves land at y 100, 180, 260, 340 and 420. A drag
		// downward pulls to refresh; a drag upward asks for more.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	private static TabCustomerActivity loadedTab() {
		TabCustomerActivity tab = Robolectric.buildActivity(TabCustomerActivity.class).setup().get();
		ListView list = tab.findViewById(R.id.customer_list_lv);
		// A set adapter and a visible list mean the first reply has been shown.
		waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		return tab;
	}

	@Test
	public void tabListsCustomersByLetterFiltersJumpsRefreshesAndReloadsOnStoreChange() {
		signInTo("2");
		ActivityController<TabCustomerActivity> controller = Robolectric.buildActivity(TabCustomerActivity.class).setup();
		TabCustomerActivity tab = controller.get();
		// The signed-in owner's store 2 has no customers, so the empty layout and its toast
		// appear.
		waitFor(() -> tab.findViewById(R.id.empter_layout).getVisibility() == View.VISIBLE);
		assertEquals("您还没有客户", ShadowToast.getTextOfLatestToast());

		// the store switch of my card: the tab reloads on its next resume
		SettingLoader.setCurrentStoreId(tab, "1");
		// Idling lets the switch message be handled before the pause and resume that are expected
		// to trigger the reload.
		FastTaoApplication.sendMsg(1);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		ListView list = tab.findViewById(R.id.customer_list_lv);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		List<String> names = rows(list, R.id.name_tv);
		// Every store-1 customer is listed, ordered by the initial letter of the name. The first
		// row carries the catalog letter C.
		assertEquals(Backend.filter("customers", "store_id", "1").size(), names.size());
		assertEquals("陈静", names.get(0));
		assertTrue(names.indexOf("李明") < names.indexOf("王芳") && names.indexOf("王芳") < names.indexOf("张伟"));
		assertEquals("C", text(list.getAdapter().getView(0, null, list), R.id.catalog));

		// Typing into the key box filters the rows at once; the clear button restores the full
		// list.
		type(tab, R.id.key_input, "张");
		assertEquals(List.of("张伟"), rows(list, R.id.name_tv));
		tab.findViewById(R.id.btn_clear).performClick();
		assertEquals(names.size(), list.getAdapter().getCount());

		String uid = newUser("钱多多", true);
		// A customer added after the list loaded shows up only after a pull down.
		drag(tab.findViewById(R.id.pullToRefresh), 20, 420);
		waitFor(() -> rows(list, R.id.name_tv).contains("钱多多"));
		// Taken out of the table again so store 1's customers are back as they were for the checks
		// that follow.
		Backend.list("customers").remove(customerRow(uid));

		View sideBar = tab.findViewById(R.id.customer_sidebar);
		// y at 25.5/27 of the sidebar's height, about 0.944, is the middle of the 26th of 27 equal
		// slots. The test expects that slot to be Z and to show it in the overlay.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 25.5f / 27, 0));
		assertEquals("Z", text(tab, R.id.show_customer_info_tv));
		shadowOf(Looper.getMainLooper()).idle();
		int z = rows(list, R.id.name_tv).indexOf("张伟");
		// The jump must have scrolled: the first visible row is past 0, and the Z row is on
		// screen.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= z && z <= list.getLastVisiblePosition());

		FastTaoApplication.sendMsg(1); // another store switch: the list empties until the next resume
		shadowOf(Looper.getMainLooper()).idle();
		// The drag checks that scrolling the emptied list does not bring its rows back before the
		// next resume.
		drag(list, 50, 300); // scrolled back meanwhile
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void classFilterReturnsVipOrAllAndTheListFollows() {
		signInTo("1");
		TabCustomerActivity tab = loadedTab();
		ListView list = tab.findViewById(R.id.customer_list_lv);
		// Advances the looper clock 100 ms so the list is laid out and the later drag lands on
		// sized rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
		tab.findViewById(R.id.title_bar_left_layout).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		CustomerClassifyActivity classify = Robolectric.buildActivity(CustomerClassifyActivity.class, open).setup().get();
		classify.findViewById(R.id.radio_vip).performClick();
		assertTrue(classify.isFinishing());
		// The classify screen's result is handed to the tab as its activity result for the same
		// request.
		shadowOf(tab).receiveResult(open, Activity.RESULT_OK, shadowOf(classify).getResultIntent());
		drag(list, 300, 50); // scrolled while it reloads
		List<String> vips = new ArrayList<>();
		for (Map<String, Object> row : Backend.filter("customers", "store_id", "1")) {
			// vip is compared as a string, so both Integer 1 and "1" count.
			if ("1".equals(String.valueOf(row.get("vip")))) {
				vips.add((String) Backend.find("users", "uid", row.get("uid")).get("uname"));
			}
		}
		// List equality checks order too, so the VIP rows must appear in the order the table holds
		// them.
		waitFor(() -> rows(list, R.id.name_tv).equals(vips));

		tab.findViewById(R.id.title_bar_left_layout).performClick();
		open = shadowOf(tab).getNextStartedActivity();
		// Reopening the classifier carries the filter now in force as type "1".
		assertEquals("1", open.getStringExtra("type"));
		classify = Robolectric.buildActivity(CustomerClassifyActivity.class, open).setup().get();
		classify.findViewById(R.id.radio_all).performClick();
		shadowOf(tab).receiveResult(open, Activity.RESULT_OK, shadowOf(classify).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == Backend.filter("customers", "store_id", "1").size());
	}

	@Test
	public void hubOpensEachWayToAdd() {
		signInTo("1");
		AddCustomerActivity hub = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		// Parallel arrays: tapping row i must open screen i.
		int[] rows = { R.id.layout_search, R.id.nearby_customer_layout, R.id.add_customer_from_mobile_layout,
				R.id.add_customer_social_layout, R.id.add_customer_link_layout, R.id.add_customer_qr_layout };
		Class<?>[] screens = { SearchPeopleActivity.class, NearbyPeopleActivity.class, AddCustomerMobileActivity.class,
				AddCustomerSocialAccount.class, AddCustomerLinkActivity.class, MyQrCodeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(hub).getComponent().getClassName());
		}
	}

	@Test
	public void searchFindsStoreCustomersAndOpensTheDetail() {
		signInTo("1");
		SearchPeopleActivity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
		search.findViewById(R.id.title_bar_right_layout).performClick();
		// An empty query only shows a toast.
		assertEquals("请输入要搜索的用户信息", ShadowToast.getTextOfLatestToast());

		type(search, R.id.edit_note, "李");
		search.findViewById(R.id.title_bar_right_layout).performClick();
		ListView list = search.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(List.of("李明"), rows(list, R.id.name_tv));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail is opened with the customer's uid as the string extra userid.
		assertEquals("302", detail.getStringExtra("userid"));

		// a second search empties the list at once: a tap before its reply finds no stale row
		type(search, R.id.edit_note, "王");
		search.findViewById(R.id.title_bar_right_layout).performClick();
		// A drag with equal start and end y is a tap in place on the emptied list. The later null
		// check shows that the tap opened nothing.
		drag(list, 10, 10);
		waitFor(() -> rows(list, R.id.name_tv).equals(List.of("王芳")));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void nearbyListsNeighboursByRealDistanceAndLoadsMore() {
		signInTo("1");
		NearbyPeopleActivity nearby = Robolectric.buildActivity(NearbyPeopleActivity.class).setup().get();
		ListView list = nearby.findViewById(R.id.nearby_coustomer_lv);
		waitFor(() -> list.getAdapter() != null);
		// The first page holds ten people.
		assertEquals(10, list.getAdapter().getCount());
		// the nearest of every user with a position, by the location stand-in's own distance
		GeoPoint here = new GeoPoint(31230400, 121473700);
		String nearest = null;
		double meters = Double.MAX_VALUE;
		for (Map<String, Object> user : Backend.list("users")) {
			// Only users with a numeric latitude are measured, and uid 1 is left out, as the list
			// is expected not to show it.
			if (user.get("latitude") instanceof Number && !"1".equals(user.get("uid"))) {
				double m = DistanceUtil.getDistance(here, new GeoPoint((int) Math.round(((Number) user.get("latitude")).doubleValue() * 1e6),
						(int) Math.round(((Number) user.get("longitude")).doubleValue() * 1e6)));
				if (m < meters) {
					meters = m;
					nearest = (String) user.get("uname");
				}
			}
		}
		assertEquals(nearest, rows(list, R.id.nearby_name_tv).get(0));
		// The first row must show the smallest distance rounded to whole metres, followed by the
		// metre suffix.
		assertEquals(Math.round(meters) + "米", rows(list, R.id.nearby_distance_tv).get(0));

		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// With the last row selected, an upward drag asks for the next page.
		drag(nearby.findViewById(R.id.pullToRefresh), 400, 20);
		waitFor(() -> list.getAdapter().getCount() > 10);
		List<String> twoPages = rows(list, R.id.nearby_name_tv);
		List<String> distances = rows(list, R.id.nearby_distance_tv);
		double last = 0;
		for (String d : distances) {
			// Kilometre values are turned into metres, so 1.2 km becomes 1200. Each distance may
			// fall at most 50 m below the previous one, to allow for the rounding of kilometre
			// values.
			double m = d.endsWith("公里") ? Double.parseDouble(d.replace("公里", "")) * 1000 : Double.parseDouble(d.replace("米", ""));
			assertTrue(distances.toString(), m >= last - 50);
			last = m;
		}
		// Tapping a person who is already a customer opens the customer detail. Tapping a stranger
		// opens the nearby detail with that user's uid.
		shadowOf(list).performItemClick(rows(list, R.id.nearby_name_tv).indexOf("陈静"));
		assertEquals(CustomerDetailActivity.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(rows(list, R.id.nearby_name_tv).indexOf("郑强"));
		Intent stranger = shadowOf(nearby).getNextStartedActivity();
		assertEquals(NearbyDetailActivity.class.getName(), stranger.getComponent().getClassName());
		assertEquals("310", stranger.getStringExtra("userid"));

		// pulling down starts again from the first page
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A pull down must reset the list to the ten rows of the first page.
		drag(nearby.findViewById(R.id.pullToRefresh), 20, 420);
		waitFor(() -> list.getAdapter().getCount() == 10);

		// a refused pull does not leave the list stuck refreshing: the next pull asks again
		String token = UserManager.getUserToken(nearby);
		// With this token the backend refuses the request. A toast for each of the two pulls shows
		// that the second pull was sent despite the first refusal.
		UserManager.saveUserToken(nearby, "expired");
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			drag(nearby.findViewById(R.id.pullToRefresh), 20, 420);
			waitFor(() -> ShadowToast.getLatestToast() != null);
		}
		// a refused load-more is asked again, not skipped
		for (String user : new String[] { "expired", token }) {
			UserManager.saveUserToken(nearby, user);
			ShadowToast.reset();
			list.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			drag(nearby.findViewById(R.id.pullToRefresh), 400, 20);
			// The wait ends on either a toast or a grown list; the final equality check tells
			// which page was loaded.
			waitFor(() -> ShadowToast.getLatestToast() != null || list.getAdapter().getCount() > 10);
		}
		// After the refused try and the retry, the list must equal the two pages seen earlier,
		// names in the same order.
		assertEquals(twoPages, rows(list, R.id.nearby_name_tv));
	}

	@Test
	public void strangerDetailShowsTimelineAndInvitesBySmsOrChat() {
		signInTo("1");
		String uid = newUser("路人甲", false);
		// A single timeline entry for the new user in store 1. Its id, "9" plus the uid, differs
		// for each uid.
		Backend.list("timelines").add(new LinkedHashMap<>(Map.of("id", "9" + uid, "store_id", "1", "uid", uid,
				"action", "visit", "action_title", "浏览了店铺", "action_detail", "看了看", "type", "0", "credit", "0",
				"mtime", "2024-03-10 18:00:00")));
		Intent open = new Intent().putExtra("userid", uid);
		NearbyDetailActivity detail = Robolectric.buildActivity(NearbyDetailActivity.class, open).setup().get();
		waitFor(() -> "路人甲".equals(text(header(detail), R.id.text_user)));
		assertEquals("附近的人", text(header(detail), R.id.text_status));
		ExpandableListView timeline = detail.findViewById(R.id.detail_info_list);
		// The first child of group 0 is the added entry, shown by its action title.
		assertEquals("浏览了店铺", text(timeline.getExpandableListAdapter().getChildView(0, 0, false, null, timeline), R.id.goods_state_tv));

		header(detail).findViewById(R.id.text_invite).performClick();
		tapDialog("发邀请短信");
		Intent sms = nextStarted(detail);
		Object phone = Backend.find("users", "uid", uid).get("login");
		// The SMS goes to the stranger's login number.
		assertEquals("smsto:" + phone, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("快淘小店"));
		// Sending the invitation also made the stranger a customer of store 1.
		assertNotNull(customerRow(uid));

		// The message tab is created and paused before the chat, so its later resume lists the new
		// conversation.
		ActivityController<TabMessageActivity> messages = Robolectric.buildActivity(TabMessageActivity.class).setup().pause();
		header(detail).findViewById(R.id.text_invite).performClick();
		tapDialog("消息给好友");
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kt" + uid, chat.getStringExtra("userId"));
		// The chat client's current user is set asynchronously, so the chat screen is built only
		// once it exists.
		waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		type(talk, R.id.et_sendmessage, "你好");
		talk.findViewById(R.id.btn_send).performClick();
		ListView rows = messages.resume().get().findViewById(R.id.msg_listview);
		assertEquals("路人甲", text(rows.getAdapter().getView(1, null, rows), R.id.listItem_name_TextView));
	}

	/** The device's address book for these tests: rows of Phone (contact id, name, number). */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so every provider instance and the test share the same rows. Tests that register
		 * the provider clear it first.
		 */
		static final List<ContentValues> ROWS = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are exactly the requested projection. A column missing from a
			// row's values comes back null. Selection, arguments and order are ignored, so every
			// row is returned.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : ROWS) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			ROWS.add(values);
			// The returned Uri ends with the row count after the insert; the second insert ends in
			// /2.
			return Uri.withAppendedPath(uri, String.valueOf(ROWS.size()));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's gallery, as the screen sees it: the bytes of the picture it saves. */
	private static ByteArrayOutputStream galleryOf(Activity activity) {
		// Registers the gallery provider under the media authority. The output stream registered
		// for Gallery.IMAGE collects whatever bytes the screen writes there.
		Robolectric.buildContentProvider(MycardJobsTest.Gallery.class).create(MediaStore.AUTHORITY);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(activity.getContentResolver()).registerOutputStream(MycardJobsTest.Gallery.IMAGE, saved);
		return saved;
	}

	private static void addContact(Context context, long id, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, id);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		context.getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	@Test
	public void addByContactOrTypedNumberInvitesBySms() {
		signInTo("1");
		// Cleared so rows left by another test using Contacts do not show up here.
		Contacts.ROWS.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Eight random digits, zero-padded by the format, make it unlikely that the number matches
		// an existing user.
		String contactPhone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
		addContact(RuntimeEnvironment.getApplication(), 1, "测试联系人", contactPhone);
		addContact(RuntimeEnvironment.getApplication(), 2, "阿姨", "13911112222");
		AddCustomerMobileActivity add = Robolectric.buildActivity(AddCustomerMobileActivity.class).setup().get();
		ListView contacts = add.findViewById(R.id.country_lvcountry);
		// Both contacts are listed only after the loading dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && contacts.getAdapter().getCount() == 2);
		int row = rows(contacts, R.id.add_men_name_tv).indexOf("测试联系人");
		shadowOf(contacts).performItemClick(row);
		Intent sms = nextStarted(add);
		assertEquals("smsto:" + contactPhone, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("邀请您成为会员"));
		// Picking the contact created a user with that number as login and made them a customer of
		// store 1.
		assertNotNull(customerRow((String) Backend.find("users", "login", contactPhone).get("uid")));

		String typed = "158" + String.format("%08d", (int) (Math.random() * 1e8));
		type(add, R.id.input_num_et, typed);
		// Advances the looper clock one second, so delayed handling of the typed number has run
		// before the chip is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup chips = add.findViewById(R.id.add_contacts_vg);
		assertEquals(typed, ((TextView) chips.getChildAt(0)).getText().toString());
		add.findViewById(R.id.title_bar_right_layout).performClick();
		assertEquals("smsto:" + typed, nextStarted(add).getDataString());
		assertNotNull(customerRow((String) Backend.find("users", "login", typed).get("uid")));

		// the same number again: already a customer, the SMS still opens
		add.findViewById(R.id.title_bar_right_layout).performClick();
		assertEquals("smsto:" + typed, nextStarted(add).getDataString());

		type(add, R.id.input_num_et, "12345");
		add.findViewById(R.id.title_bar_right_layout).performClick();
		// A five-digit number is rejected with a format toast.
		waitFor(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void linkScreenCopiesDownloadsAndShares() {
		signInTo("1");
		AddCustomerActivity hub = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		hub.findViewById(R.id.add_customer_link_layout).performClick();
		Intent open = nextStarted(hub);
		AddCustomerLinkActivity link = Robolectric.buildActivity(AddCustomerLinkActivity.class, open).setup().get();
		// The link shown is the current store's QR url read from settings.
		String url = SettingLoader.getCurretnStoreQrUrl(link);
		assertEquals(url, text(link, R.id.url_add_textview));

		link.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying puts the url on the clipboard and shows a confirmation dialog.
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制成功"));

		ByteArrayOutputStream saved = galleryOf(link);
		link.findViewById(R.id.btn_download).performClick();
		waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载成功") != null);
		assertTrue(saved.size() > 0);

		View share = link.findViewById(R.id.layout_share);
		((View) withText(share, "快淘").getParent()).performClick();
		Intent im = shadowOf(link).getNextStartedActivity();
		assertEquals(ContactlistActivity.class.getName(), im.getComponent().getClassName());
		assertTrue(im.getStringExtra("shareValue").contains(url));
		// The count is taken before the tap, so the new request is the one at index sent.
		int sent = WXAPIFactory.SENT_REQUESTS.size();
		((View) withText(share, "微信好友").getParent()).performClick();
		waitFor(() -> WXAPIFactory.SENT_REQUESTS.size() > sent);
		WXMediaMessage shared = ((SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(sent)).message;
		assertEquals(url, ((WXWebpageObject) shared.mediaObject).webpageUrl);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void myQrCardShowsAndItsMenuSharesAndSaves() {
		signInTo("1");
		AddCustomerActivity hub = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		hub.findViewById(R.id.add_customer_qr_layout).performClick();
		Intent open = nextStarted(hub);
		MyQrCodeActivity card = Robolectric.buildActivity(MyQrCodeActivity.class, open).setup().get();
		assertEquals("王老板", text(card, R.id.text_user));
		// half the screen wide, on a screen of density 2 too
		assertEquals(card.getResources().getDisplayMetrics().widthPixels / 2, card.findViewById(R.id.img_qr).getLayoutParams().width);

		card.findViewById(R.id.title_bar_right_layout).performClick();
		Intent menuIntent = shadowOf(card).getNextStartedActivity();
		// The menu intent carries no bitmap extra.
		assertNull(menuIntent.getExtras().get("bitmap"));
		MyQrcodeMenuActivity menu = Robolectric.buildActivity(MyQrcodeMenuActivity.class, menuIntent).setup().get();
		// Cleared so the next assertion reads only this share.
		OnekeyShare.lastShown = null;
		menu.findViewById(R.id.btn_share_qrcode).performClick();
		assertTrue(menu.isFinishing());
		assertEquals("王老板的名片二维码", OnekeyShare.lastShown.get("title"));
		assertTrue(((String) OnekeyShare.lastShown.get("text")).contains(open.getStringExtra("qrurl")));

		ImageView qr = card.findViewById(R.id.img_qr);
		// The save is tried only once the card shows its QR image.
		waitFor(() -> qr.getDrawable() != null);
		// A fresh menu, because the share just finished the first one.
		menu = Robolectric.buildActivity(MyQrcodeMenuActivity.class, menuIntent).setup().get();
		ByteArrayOutputStream saved = galleryOf(menu);
		menu.findViewById(R.id.btn_save_qrcode).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(saved.size() > 0);
	}

	@Test
	public void socialAccountsScreenShowsItsStubRows() {
		AddCustomerSocialAccount social = Robolectric.buildActivity(AddCustomerSocialAccount.class).setup().get();
		ListView list = social.findViewById(R.id.social_list_lv);
		// 22 rows in all: a header at position 0 and another at position 11.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("已经加入快淘的好友", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("未加入快淘的好友", ((TextView) list.getAdapter().getView(11, null, list)).getText().toString());
		social.findViewById(R.id.social_account_qq_layout).performClick();
		assertEquals(View.VISIBLE, social.findViewById(R.id.binding_account_layout).getVisibility());
	}

	@Test
	public void customerDetailPagesTheTimelineAndCallsTextsChats() {
		signInTo("1");
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("userid", "301")).setup().get();
		waitFor(() -> "陈静".equals(text(header(detail), R.id.text_user)));
		assertEquals("VIP", text(header(detail), R.id.text_status));
		ExpandableListView timeline = detail.findViewById(R.id.detail_info_list);
		// The first page of the timeline holds ten entries.
		int firstPage = entries(timeline);
		assertEquals(10, firstPage);

		timeline.setSelection(timeline.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Laying out the list gives it a size, so the scroll listener can see the last row on
		// screen.
		timeline.layout(0, 0, 480, 800);
		// The list's own scroll listener is read from AbsListView's private field. It is then
		// called as a settling scroll would call it.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(timeline, "mOnScrollListener");
		String token = UserManager.getUserToken(detail);
		// The token is restored after the refusal, and the idle call is repeated. The timeline
		// must then reach 12 entries: ten on the first page plus two more.
		UserManager.saveUserToken(detail, "expired"); // a refused load-more is asked again, not skipped
		ShadowToast.reset();
		scroll.onScrollStateChanged(timeline, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		UserManager.saveUserToken(detail, token);
		scroll.onScrollStateChanged(timeline, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> entries(timeline) == 12);

		detail.findViewById(R.id.btn_makephone).performClick();
		// Call and SMS both use user 301's number, and chat uses the prefixed uid.
		assertEquals("tel:13900000301", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.btn_sendsms).performClick();
		assertEquals("smsto:13900000301", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.btn_chat).performClick();
		assertEquals("kt301", shadowOf(detail).getNextStartedActivity().getStringExtra("userId"));
	}

	/**
	 * Counts timeline entries by summing the children of every group; group headers are not
	 * counted.
	 */
	private static int entries(ExpandableListView timeline) {
		int count = 0;
		for (int g = 0; g < timeline.getExpandableListAdapter().getGroupCount(); g++) {
			count += timeline.getExpandableListAdapter().getChildrenCount(g);
		}
		return count;
	}

	@Test
	public void vipIsSetAndCancelledAndTheLabelAndMenuFollow() {
		signInTo("1");
		String uid = newUser("孔VIP", true);
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("userid", uid)).setup().get();
		waitFor(() -> "孔VIP".equals(text(header(detail), R.id.text_user)));
		// A customer who is not a VIP has the status label hidden.
		assertEquals(View.GONE, header(detail).findViewById(R.id.text_status).getVisibility());

		header(detail).findViewById(R.id.title_bar_right_layout).performClick();
		tapDialog("设为VIP");
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("VIP", text(header(detail), R.id.text_status));
		// The detail screen sets RESULT_OK, so its opener can reload.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The backend stores the flag as Integer 1; cancelling stores Integer 0.
		assertEquals(1, customerRow(uid).get("vip"));

		ShadowToast.reset();
		header(detail).findViewById(R.id.title_bar_right_layout).performClick();
		tapDialog("取消VIP");
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, header(detail).findViewById(R.id.text_status).getVisibility());
		assertEquals(0, customerRow(uid).get("vip"));
	}

	@Test
	public void deletedCustomerLeavesTheList() {
		signInTo("1");
		newUser("别离", true);
		TabCustomerActivity tab = loadedTab();
		ListView list = tab.findViewById(R.id.customer_list_lv);
		int row = rows(list, R.id.name_tv).indexOf("别离");
		shadowOf(list).performItemClick(row);
		Intent open = shadowOf(tab).getNextStartedActivity();
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
		waitFor(() -> "别离".equals(text(header(detail), R.id.text_user)));
		header(detail).findViewById(R.id.title_bar_right_layout).performClick();
		tapDialog("删除客户");
		waitFor(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(customerRow(open.getStringExtra("userid")));
		// The tab gets the detail screen's result and must drop the deleted row once it reloads.
		shadowOf(tab).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> !rows(list, R.id.name_tv).contains("别离"));
	}

	@Test
	public void refusalsAreShown() {
		signInTo("1");
		// With this token the customer tab's first load is refused and asks the user to sign in.
		UserManager.saveUserToken(RuntimeEnvironment.getApplication(), "expired");
		Robolectric.buildActivity(TabCustomerActivity.class).setup();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		// In store 9 the invitation is refused with a prompt to sign in and choose a store.
		signInTo("9");
		NearbyDetailActivity detail = Robolectric.buildActivity(NearbyDetailActivity.class,
				new Intent().putExtra("userid", "311")).setup().get();
		waitFor(() -> "黄蕾".equals(text(header(detail), R.id.text_user)));
		header(detail).findViewById(R.id.text_invite).performClick();
		tapDialog("发邀请短信");
		waitFor(() -> "请先登录并选择门店".equals(ShadowToast.getTextOfLatestToast()));

		// An unknown uid makes the detail screen show a user-not-found toast.
		Robolectric.buildActivity(CustomerDetailActivity.class, new Intent().putExtra("userid", "99999")).setup();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
