/*
 * Robolectric tests of the my-card screens against the Backend seed data for store 500, owned by
 * user 500. They cover the tab, opening and closing the store, switching and creating stores,
 * editing store and personal data, members and SMS invitations, employee menus, report figures,
 * the account pages, QR codes and the refusals a clerk meets. child() clicks a view, checks which
 * screen it started and builds that screen, and back() hands a finished screen's result to its
 * starter. Assertions read the Backend maps, which the screens change through the backend, so most
 * checks wait for the value rather than reading it at once.
 */
package com.dornelio.fasttao.ui.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabMycardActivity;
import com.dornelio.android.fasttao.TabOrderActivity;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.adapter.AddMemberAdapter;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.bean.ContactInfo;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.customer.AddCustomerLinkActivity;
import com.dornelio.fasttao.ui.employee.EmployeeDetailActivity;
import com.dornelio.fasttao.ui.passport.SetStoreActivity;
import com.dornelio.fasttao.ui.setting.PhoneBindActivity;
import com.dornelio.fasttao.ui.store.WebViewActivity;
import com.dornelio.fasttao.utils.Utils;
import com.dornelio.fasttao.views.MyViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The my-card jobs (store 500 of user 500 and its members, stubs/seed/mycard.json) and their branches. */
@RunWith(RobolectricTestRunner.class)
public class MycardJobsTest extends BackendTest {

	/**
	 * The toast a clerk gets for each store-data row they may not change.
	 */
	private static final String DENIED = "对不起，您还没有修改店铺资料的权限。";

	/** The device's contacts, as Robolectric's contacts provider answers the phone query. */
	public static class Contacts extends ContentProvider {
		/**
		 * A latch with count 0 lets every query through. A test swaps in a count-1 latch to hold
		 * the query back until it counts down. The field is static, so the swap affects every
		 * instance.
		 */
		static CountDownLatch held = new CountDownLatch(0); // a test may hold the reading back
		public boolean onCreate() { return true; }
		/**
		 * Blocks on the latch, then returns two fixed rows. Each row has three values, so the
		 * projection must have three columns or MatrixCursor.addRow throws
		 * IllegalArgumentException.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try { held.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1L, "小王", "13900000577" });
			cursor.addRow(new Object[] { 2L, "小李", "13900000566" });
			return cursor;
		}
		/**
		 * Nothing but queries is served: type, insert, delete and update return null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The device's gallery: keeps the picture written for the one image it creates. */
	public static class Gallery extends Contacts {
		public static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");
		public Uri insert(Uri uri, ContentValues values) { return IMAGE; }
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so
		// views can be clicked at once.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The value shown in a row (a LinearLayout whose second child is the value). */
	private static String row(Activity activity, int id) {
		// The layout's second child must be a TextView, or the cast throws.
		return ((TextView) ((LinearLayout) activity.findViewById(id)).getChildAt(1)).getText().toString();
	}

	private static Map<String, Object> store(String id) {
		return Backend.find("stores", "store_id", id);
	}

	private static Map<String, Object> member(String storeId, String uid) {
		// Returns the first employee of the store whose uid matches, or null. String.valueOf lets
		// a numeric uid match its text.
		for (Map<String, Object> m : Backend.filter("employees", "store_id", storeId)) {
			if (uid.equals(String.valueOf(m.get("uid")))) {
				return m;
			}
		}
		return null;
	}

	private static void signInAs(String phone) {
		signIn(phone, "123456");
		// Sign-in may pick any store, so the current store is forced to 500 afterwards.
		SettingLoader.setCurrentStoreId(RuntimeEnvironment.getApplication(), "500");
	}

	private static TabMycardActivity tab() {
		TabMycardActivity tab = open(TabMycardActivity.class, null);
		// An empty store name means the tab has not loaded yet. Returning only once it shows keeps
		// later reads off placeholders.
		waitFor(() -> !text(tab, R.id.username_tv).isEmpty());
		return tab;
	}

	/** Clicks the view and opens the screen it starts. */
	private static <T extends Activity> T child(Activity from, int id, Class<T> type) {
		click(from, id);
		Intent intent = nextStarted(from);
		// A click that starts the wrong screen fails here, before that screen is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult looks up the request code by the child's intent, so the child must have
		// been started for a result. It delivers the child's result code and data to the starter.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Opens the one-field editor behind a row, types, saves and hands the text back. */
	private static void editRow(Activity screen, int id, String value) {
		// Runs the whole one-field editor round trip, so the caller only waits for the saved
		// value.
		StoreDataSetActivity editor = child(screen, id, StoreDataSetActivity.class);
		type(editor, R.id.editText1, value);
		click(editor, R.id.title_bar_right_layout);
		back(screen, editor);
	}

	/**
	 * Depth-first search for the first TextView whose text equals the label exactly, in child
	 * order; null if none.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a row of the dialog on top (an action sheet), by its text. */
	private static void tapInDialog(String label) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		if (found == null) {
			// Failing here names the missing label instead of a later NullPointerException.
			throw new AssertionError(label + " not shown");
		}
		found.performClick();
	}

	/** Taps the row of a list (a picker dialog's, or a screen's) that shows the text. */
	private static void pick(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with getView and searched for the label. performItemClick
			// then uses the position as the id too.
			View view = list.getAdapter().getView(i, null, list);
			if (find(view, label) != null) {
				list.performItemClick(view, i, i);
				return;
			}
		}
		throw new AssertionError(label + " not listed");
	}

	private static void pickInDialog(String label) {
		// ProgressDialog extends AlertDialog, so a loading dialog would pass the first check. The
		// wait skips it and takes only a showing picker.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), label);
	}

	private static void setTime(Activity screen, int id, int hour, int minute) {
		click(screen, id);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the picker, and the positive button delivers that time to the screen's
		// listener as a user choice would.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps an entry of the screen's "..." menu and waits for the toast of the reply. */
	private static void menu(Activity screen, String item, String toast) {
		// Resetting first stops the wait from matching an earlier identical toast, such as the
		// previous "设置成功".
		ShadowToast.reset();
		click(screen, R.id.title_bar_right_layout);
		tapInDialog(item);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static List<String> figures(BusinessReportActivity report) {
		GridView grid = report.findViewById(R.id.report_list_gv);
		List<String> figures = new ArrayList<>();
		// Returns an empty list while the grid has no adapter, so waits on size() == 10 keep
		// polling.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			figures.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.report_list_amount)).getText().toString());
		}
		return figures;
	}

	@Test
	public void tabShowsTheCurrentStore() {
		signInAs("13900000500");
		TabMycardActivity tab = tab();
		Map<String, Object> store = store("500");
		assertEquals(store.get("store_name"), text(tab, R.id.username_tv));
		assertEquals(Backend.find("users", "uid", "500").get("uname"), text(tab, R.id.user_name));
		assertEquals("店主", text(tab, R.id.btn_points));
		// Only employees whose status is the string "1" count as joined; a numeric status would
		// not match here.
		long joined = Backend.filter("employees", "store_id", "500").stream().filter(m -> "1".equals(m.get("status"))).count();
		assertEquals(String.valueOf(joined), text(tab, R.id.employee_count));
		// A closed value of "0" means the store is open.
		assertEquals("0".equals(String.valueOf(store.get("closed"))) ? "营业" : "打烊", text(tab, R.id.mycard_opening_tv));
	}

	@Test
	public void openAndCloseTheStore() {
		signInAs("13900000500");
		TabMycardActivity tab = tab();
		// Toggling twice leaves the store as it started. Each pass reads the current state first:
		// "0" becomes 1 with the label "打烊", then 1 becomes 0 with "营业".
		for (int i = 0; i < 2; i++) {
			boolean open = "0".equals(String.valueOf(store("500").get("closed")));
			click(tab, R.id.mycard_opening_layout);
			waitFor(() -> text(tab, R.id.mycard_opening_tv).equals(open ? "打烊" : "营业"));
			assertEquals(open ? 1 : 0, store("500").get("closed"));
		}
	}

	@Test
	public void switchTheStoreAndCreateOne() {
		signInAs("13900000500");
		TabMycardActivity tab = tab();
		MerchantsActivity merchants = child(tab, R.id.mycard_left, MerchantsActivity.class);
		ListView list = merchants.findViewById(R.id.mymerchants_lists_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		SetStoreActivity setStore = child(merchants, R.id.title_bar_right_layout, SetStoreActivity.class);
		type(setStore, R.id.store_name_textview, "淘淘咖啡三店");
		StoreCategoryActivity kinds = child(setStore, R.id.store_classify_textview, StoreCategoryActivity.class);
		ListView categories = kinds.findViewById(R.id.goodsClassify_listview);
		// The category list loads behind a progress dialog, and picking while it shows could tap
		// stale rows.
		waitFor(() -> categories.getAdapter().getCount() > 0 && dialogGone());
		pick(categories, "餐饮");
		// Picking "餐饮" swaps the list for its sub-categories. The wait holds until the first row
		// is "中餐", so the next pick hits a child row.
		waitFor(() -> categories.getAdapter().getCount() > 0 && "中餐".equals(((GoodsCategoryBean) categories.getAdapter().getItem(0)).getTitle()));
		pick(categories, "中餐");
		back(setStore, kinds);
		click(setStore, R.id.finish_btn);
		// Finishing starts another screen; that intent is taken off the queue unchecked. The new
		// store becomes current with its QR url and image.
		nextStarted(setStore);
		Map<String, Object> created = Backend.find("stores", "store_name", "淘淘咖啡三店");
		assertEquals(created.get("store_id"), SettingLoader.getCurrentStoreId(setStore)); // the new store, with its QR
		assertEquals(created.get("qrcode_url"), SettingLoader.getCurretnStoreQrUrl(setStore));
		assertEquals(created.get("qrcode_image"), SettingLoader.getCurrentSotreQrImg(setStore));

		// Both flags are cleared first, so the later assertion proves the switch set them.
		TabStoreActivity.needRefresh = false;
		TabOrderActivity.needRefresh = false;
		pick(list, "淘淘咖啡二店");
		// Picking a store finishes the merchant list, whose result goes back to the tab.
		back(tab, merchants);
		assertEquals("501", SettingLoader.getCurrentStoreId(merchants));
		assertEquals("1", SettingLoader.getCurretnStoreOwnerRoleId(merchants));
		assertEquals("http://www.shop.example/store_501.html", SettingLoader.getCurretnStoreQrUrl(merchants));
		assertTrue(TabStoreActivity.needRefresh && TabOrderActivity.needRefresh);
		waitFor(() -> text(tab, R.id.username_tv).equals("淘淘咖啡二店"));
		// Store 501 is closed.
		assertEquals("打烊", text(tab, R.id.mycard_opening_tv));
	}

	@Test
	public void storeRowsAreSavedAndShownAgain() {
		signInAs("13900000500");
		TabMycardActivity tab = tab();
		StoreDataActivity data = child(tab, R.id.mycard_top_header_iv, StoreDataActivity.class);
		Map<String, Object> store = store("500");
		waitFor(() -> row(data, R.id.layout_store_name).equals(store.get("store_name")));

		StoreDataSetActivity editor = child(data, R.id.layout_store_name, StoreDataSetActivity.class);
		click(editor, R.id.btn_clear);
		assertEquals("", text(editor, R.id.editText1));
		type(editor, R.id.editText1, "淘淘咖啡·人民广场");
		click(editor, R.id.title_bar_right_layout);
		back(data, editor);
		// The save reaches the backend map asynchronously, so the test waits for it before
		// checking the row.
		waitFor(() -> "淘淘咖啡·人民广场".equals(store.get("store_name")));
		assertEquals("淘淘咖啡·人民广场", row(data, R.id.layout_store_name));

		editRow(data, R.id.layout_tel, "021-66668888");
		waitFor(() -> "021-66668888".equals(store.get("store_tel")));

		// The controller is kept so the picker can be paused and resumed while it shows
		// sub-categories.
		ActivityController<StoreCategoryActivity> picker = Robolectric.buildActivity(StoreCategoryActivity.class,
				nextStartedAfterClick(data, R.id.layout_store_category)).setup();
		ListView categories = picker.get().findViewById(R.id.goodsClassify_listview);
		waitFor(() -> categories.getAdapter().getCount() > 0 && dialogGone());
		pick(categories, "餐饮");
		waitFor(() -> categories.getAdapter().getCount() > 0 && "中餐".equals(((GoodsCategoryBean) categories.getAdapter().getItem(0)).getTitle()));
		int children = categories.getAdapter().getCount();
		// A pause and resume must not reload the top-level categories; the child count stays the
		// same.
		picker.pause().resume();
		assertEquals(children, categories.getAdapter().getCount());
		pick(categories, "中餐");
		back(data, picker.get());
		// The saved id for "中餐" is "101".
		waitFor(() -> "101".equals(store.get("category_id")) && "中餐".equals(store.get("category_name")));

		ShopTimeSetting hours = child(data, R.id.store_data_time_layout, ShopTimeSetting.class);
		setTime(hours, R.id.open_time, 9, 30);
		setTime(hours, R.id.close_time, 21, 0);
		// A closing time before the opening time is refused, so 21:00 stays.
		setTime(hours, R.id.close_time, 8, 0); // before the opening: refused, 21:00 stays
		click(hours, R.id.title_bar_right_layout);
		back(data, hours);
		waitFor(() -> "09:30".equals(store.get("open_time")) && "21:00".equals(store.get("closed_time")));
		assertEquals("09:30~21:00", row(data, R.id.store_data_time_layout));

		// The first tap turns door-to-door service off: "0" is saved and the price row hides. The
		// second tap shows the row again, and saving a price stores "1" with the limit.
		click(data, R.id.btn_visit);
		waitFor(() -> "0".equals(store.get("allow_door_to_door_service")));
		assertEquals(View.GONE, data.findViewById(R.id.send_price_layout).getVisibility());
		click(data, R.id.btn_visit);
		assertEquals(View.VISIBLE, data.findViewById(R.id.send_price_layout).getVisibility());
		editRow(data, R.id.send_price_layout, "25");
		waitFor(() -> "1".equals(store.get("allow_door_to_door_service")) && "25".equals(store.get("door_to_door_service_limit")));
		click(data, R.id.btn_select_time);
		waitFor(() -> "1".equals(store.get("allow_select_time")));

		// A fresh screen reads the saved values back from the backend, proving they were stored
		// and not only shown.
		StoreDataActivity again = child(tab, R.id.mycard_top_header_iv, StoreDataActivity.class);
		waitFor(() -> row(again, R.id.layout_store_category).equals("中餐"));
		assertEquals("021-66668888", row(again, R.id.layout_tel));
		assertEquals("25", row(again, R.id.send_price_layout));
	}

	private static Intent nextStartedAfterClick(Activity from, int id) {
		click(from, id);
		return nextStarted(from);
	}

	private static boolean dialogGone() {
		// True when no dialog was ever shown, or the latest one is closed.
		return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void addressLogoQrAndPreview() throws Exception {
		signInAs("13900000500");
		TabMycardActivity tab = tab();
		StoreDataActivity data = child(tab, R.id.mycard_top_header_iv, StoreDataActivity.class);
		Map<String, Object> store = store("500");
		waitFor(() -> row(data, R.id.layout_store_name).equals(store.get("store_name")));

		ActivityController<StoreAddressSetting> located = Robolectric.buildActivity(StoreAddressSetting.class,
				nextStartedAfterClick(data, R.id.store_data_address_layout)).setup();
		StoreAddressSetting address = located.get();
		// The location fix fills the signal and address rows.
		click(address, R.id.auto_location);
		waitFor(() -> row(address, R.id.layout_signal).equals("人民广场"));
		assertEquals("上海市黄浦区人民大道200号", row(address, R.id.layout_address));
		click(address, R.id.layout_area);
		pickInDialog("徐汇区");
		click(address, R.id.layout_build);
		pickInDialog("5");
		click(address, R.id.title_bar_right_layout);
		back(data, address);
		// One save writes the picked district with its area and city ids, the building and the
		// latitude of the fix.
		waitFor(() -> "徐汇区".equals(store.get("area")));
		assertEquals("310104", store.get("area_id"));
		assertEquals("310100", store.get("city_id"));
		assertEquals("1", store.get("com_id"));
		assertEquals("5", store.get("building"));
		assertEquals("31.2304", store.get("lat"));
		assertEquals("上海市黄浦区人民大道200号", row(data, R.id.store_data_address_layout));
		// The first address screen is destroyed before the second opens, so a later fix must not
		// reach it.
		located.pause().stop().destroy();
		StoreAddressSetting town = open(StoreAddressSetting.class, new Intent().putExtra("city", "东莞市").putExtra("cityId", "441900"));
		ShadowDialog.reset();
		// A city without districts shows only a loading dialog, which then closes with no picker.
		click(town, R.id.layout_area); // a city without districts: no empty picker
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && dialogGone());
		click(town, R.id.auto_location); // the closed screen gets no fix
		waitFor(() -> row(town, R.id.layout_signal).equals("人民广场"));
		// The destroyed screen still shows the district picked earlier: the town's fix did not
		// change it.
		assertEquals("徐汇区", row(address, R.id.layout_area));

		click(data, R.id.layout_avatar);
		tapInDialog("相册");
		pickPicture(data, android.graphics.Color.GREEN);
		// The logo upload sets store_logo_id, and store_logo is the upload url built from that id.
		waitFor(() -> !String.valueOf(store.get("store_logo_id")).isEmpty());
		assertEquals(Backend.uploadUrl((String) store.get("store_logo_id")), store.get("store_logo"));

		click(data, R.id.layout_rcode);
		Intent qr = nextStarted(data);
		assertEquals(AddCustomerLinkActivity.class.getName(), qr.getComponent().getClassName());
		// The QR row opens the customer-link screen with the store's QR url; the title button
		// opens a page preview.
		assertEquals(store.get("qrcode_url"), qr.getStringExtra("qrUrl"));
		click(data, R.id.title_bar_right_layout);
		assertEquals("http://www.shop.example/store_500.html", nextStarted(data).getStringExtra("url"));
	}

	@Test
	public void myDataIsSavedAndShownAgain() throws Exception {
		signInAs("13900000511");
		Map<String, Object> user = Backend.find("users", "uid", "511");
		MyDataActivity mine = open(MyDataActivity.class, null);
		waitFor(() -> text(mine, R.id.myuser_name_tv).equals(user.get("uname")));
		assertEquals("13900000511", text(mine, R.id.account_text));

		editRow(mine, R.id.layout_name, "郑小店长");
		waitFor(() -> "郑小店长".equals(user.get("uname")));
		// Choosing man and saving stores sex "1", which the reopened screen shows as "男".
		DataSexChooseActivity sex = child(mine, R.id.layout_sex, DataSexChooseActivity.class);
		click(sex, R.id.btn_man);
		click(sex, R.id.title_bar_right_layout);
		back(mine, sex);
		waitFor(() -> "1".equals(user.get("sex")));
		editRow(mine, R.id.layout_signal, "热爱生活");
		waitFor(() -> "热爱生活".equals(user.get("intro")));

		click(mine, R.id.myuser_header_layout);
		tapInDialog("相册");
		pickPicture(mine, android.graphics.Color.RED);
		waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
		// After the avatar upload the user's avatar points under the backend's upload path.
		assertTrue(String.valueOf(user.get("avatar")).startsWith("http://www.shop.example/data/upload/"));

		click(mine, R.id.layout_qrcode);
		// The personal QR url is built from the store id and the uid.
		assertEquals("http://www.shop.example/user_500_511.html", nextStarted(mine).getStringExtra("qrUrl"));
		click(mine, R.id.layout_phone);
		assertEquals(PhoneBindActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
		click(mine, R.id.title_bar_right_layout);
		Intent preview = nextStarted(mine);
		assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("http://www.shop.example/user_500_511.html", preview.getStringExtra("url"));

		MyDataActivity again = open(MyDataActivity.class, null);
		waitFor(() -> text(again, R.id.myuser_name_tv).equals("郑小店长"));
		assertEquals("男", text(again, R.id.myuser_sex_tv));
		assertEquals("热爱生活", text(again, R.id.intro_text));
	}

	@Test
	public void membersShowOwnerStatesAndTheAddCell() {
		signInAs("13900000500");
		TabMycardActivity tab = tab();
		MemberActivity members = child(tab, R.id.member_layout, MemberActivity.class);
		assertEquals("周店主", text(members, R.id.username));
		assertEquals(Utils.formatDate("1704067200"), text(members, R.id.createtime));
		GridView grid = members.findViewById(R.id.member_list_gv);
		// The grid shows every employee whose roleid is not "1", then a null item as the add cell.
		// For example, 6 such employees give 7 cells with cell 6 null.
		long rows = Backend.filter("employees", "store_id", "500").stream().filter(m -> !"1".equals(m.get("roleid"))).count();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == rows + 1);
		assertNull(grid.getAdapter().getItem((int) rows));
		for (int i = 0; i < rows; i++) {
			ContactInfo info = (ContactInfo) grid.getAdapter().getItem(i);
			// A status of "0" marks an invitation still pending and "-1" a refused one.
			if ("冯待定".equals(info.getName())) {
				assertEquals("0", info.getStatus());
			} else if ("陈拒绝".equals(info.getName())) {
				assertEquals("-1", info.getStatus());
			}
		}
		grid.performItemClick(null, (int) rows, rows);
		assertEquals(MemberAddMore.class.getName(), nextStarted(members).getComponent().getClassName());

		MyDataActivity mine = child(tab, R.id.mycard_mydata_layout, MyDataActivity.class);
		waitFor(() -> text(mine, R.id.myuser_name_tv).equals("周店主"));
		editRow(mine, R.id.layout_name, "周老板");
		waitFor(() -> "周老板".equals(Backend.find("users", "uid", "500").get("uname")));
		// The member header is read after the rename. Asserting comes only after the old name is
		// back, so a failure leaves the seed name intact.
		String header = text(child(tab(), R.id.member_layout, MemberActivity.class), R.id.username);
		editRow(mine, R.id.layout_name, "周店主"); // named back before asserting, as the other jobs expect
		waitFor(() -> "周店主".equals(Backend.find("users", "uid", "500").get("uname")));
		assertEquals("周老板", header);
	}

	@Test
	public void inviteContactsAndATypedNumberBySms() throws Exception {
		// Registers the Contacts provider under the contacts authority, so the screen's phone
		// query reaches it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		signInAs("13900000500");
		Contacts.held = new CountDownLatch(1);
		MemberAddMore add = open(MemberAddMore.class, null);
		ListView contacts = add.findViewById(R.id.country_lvcountry);
		Contacts.held.countDown();
		// After the latch is released, the loop sleeps up to 500 × 10 ms while the main looper
		// stays idle. It stops once the background read has posted its result, before that result
		// runs.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10); // until the contacts are read, not yet handed to the screen
		}
		// While the read result is still queued, the ListView's own count matches the adapter. So
		// the adapter's data has not changed without the list being told.
		assertEquals(contacts.getCount(), contacts.getAdapter().getCount());
		waitFor(() -> dialogGone() && contacts.getAdapter().getCount() == 2);
		List<ContactInfo> list = ((AddMemberAdapter) contacts.getAdapter()).getList();
		// The row order of the two contacts is not fixed, so the tapped row is looked up by name.
		int wang = "小王".equals(list.get(0).getName()) ? 0 : 1;
		contacts.performItemClick(null, wang, wang);
		MyViewGroup chips = add.findViewById(R.id.add_contacts_vg);
		for (String phone : new String[] { "13900000555", "13900000588" }) {
			type(add, R.id.input_num_et, phone);
			// Advancing the clock 1100 ms runs the delayed handling of each typed number.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		// Only two chips result: the picked contact and 13900000588. The number 13900000555 adds
		// none.
		assertEquals(2, chips.getChildCount());
		click(add, R.id.title_bar_right_layout);
		Intent sms = nextStarted(add);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The numbers are joined with ';' in the smsto uri, and the body names the current store.
		assertEquals("smsto:13900000577;13900000588", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("邀请您加入「" + store("500").get("store_name") + "」"));
		for (String phone : new String[] { "13900000577", "13900000588" }) {
			Map<String, Object> invited = Backend.filter("employees", "phone", phone).get(0);
			// Each invited phone gets an employee row for store 500 with uid 0 and status 0.
			assertEquals("500|0|0", invited.get("store_id") + "|" + invited.get("uid") + "|" + invited.get("status"));
		}
	}

	@Test
	public void employeeTimelineDistanceAndRoleMenu() {
		signInAs("13900000500");
		EmployeeDetailActivity clerk = open(EmployeeDetailActivity.class,
				new Intent().putExtra("userid", "510").putExtra("useable", true));
		waitFor(() -> text(clerk, R.id.text_user).equals("吴店员"));
		assertEquals("店员", text(clerk, R.id.text_status));
		ExpandableListView timeline = clerk.findViewById(R.id.detail_info_list);
		assertEquals(10, timeline.getExpandableListAdapter().getGroupCount());
		String metres = text(clerk, R.id.text_instance);
		double distance = Double.parseDouble(metres.replace("米", ""));
		// The distance text is metres with a "米" suffix. Passing metres as the message shows the
		// value when the range check fails.
		assertTrue(metres, distance > 1100 && distance < 1400);

		EmployeeDetailActivity promoted = open(EmployeeDetailActivity.class,
				new Intent().putExtra("userid", "516").putExtra("useable", true));
		waitFor(() -> text(promoted, R.id.text_user).equals("卫升职"));
		// Each menu action is checked on the member row: store manager sets roleid "2", not
		// bookable sets useable 1, and clerk sets roleid back to "0".
		menu(promoted, "设为店长", "设置成功");
		assertEquals("2", member("500", "516").get("roleid"));
		menu(promoted, "设为不可预约", "设置成功");
		assertEquals(1, member("500", "516").get("useable"));
		menu(promoted, "设为店员", "设置成功");
		assertEquals("0", member("500", "516").get("roleid"));
		click(promoted, R.id.title_bar_right_layout);
		// Once useable is 1, the menu offers the opposite action, "设为可预约".
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为可预约") != null);

		EmployeeDetailActivity leaving = open(EmployeeDetailActivity.class, new Intent().putExtra("userid", "515"));
		waitFor(() -> text(leaving, R.id.text_user).equals("褚可删"));
		menu(leaving, "删除成员", "删除成功");
		// Deleting a member finishes the detail screen and removes the employee row.
		assertTrue(leaving.isFinishing());
		assertNull(member("500", "515"));

		EmployeeDetailActivity invited = open(EmployeeDetailActivity.class, new Intent().putExtra("userid", "513"));
		waitFor(() -> text(invited, R.id.text_user).equals("冯待定"));
		EmployeeDetailActivity refused = open(EmployeeDetailActivity.class, new Intent().putExtra("userid", "514"));
		waitFor(() -> text(refused, R.id.text_user).equals("陈拒绝"));
		menu(refused, "删除成员", "删除成功");
		assertNull(member("500", "514"));

		// userid "0" with a phone opens a member who has not registered. Re-inviting starts an SMS
		// to that phone whose body begins with the owner's name.
		EmployeeDetailActivity pending = open(EmployeeDetailActivity.class,
				new Intent().putExtra("userid", "0").putExtra("phone", "13900000599"));
		click(pending, R.id.title_bar_right_layout);
		tapInDialog("重新邀请");
		Intent sms = nextStarted(pending);
		assertEquals("smsto:13900000599", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("周店主邀请您加入"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reportFiguresFollowTheOrdersOfToday() {
		signInAs("13900000500");
		BusinessReportActivity before = open(BusinessReportActivity.class, null);
		// Figures load asynchronously; the first cell stays empty until they arrive.
		waitFor(() -> figures(before).size() == 10 && !figures(before).get(0).isEmpty());
		List<String> was = figures(before);
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("order_id", "50001");
		order.put("store_id", "500");
		order.put("buyer_id", "301");
		order.put("order_status", "22");
		order.put("order_amount", "88.50");
		order.put("ticket", "T50001");
		order.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		// The shared orders list is appended under a lock on Backend.class, and computeIfAbsent
		// creates it when the state has none.
		synchronized (Backend.class) {
			((List<Object>) Backend.state().computeIfAbsent("orders", k -> new ArrayList<>())).add(order);
		}
		BusinessReportActivity after = open(BusinessReportActivity.class, null);
		waitFor(() -> figures(after).size() == 10 && !figures(after).get(0).isEmpty());
		List<String> now = figures(after);
		// The new order is dated now, so today's figures change: cell 0 rises by its amount, 88.5,
		// and cells 3, 8 and 9 each count one more.
		assertEquals(Double.parseDouble(was.get(0)) + 88.5, Double.parseDouble(now.get(0)), 0.001);
		for (int i : new int[] { 3, 8, 9 }) {
			assertEquals(Integer.parseInt(was.get(i)) + 1, Integer.parseInt(now.get(i)));
		}
		long joined = Backend.filter("employees", "store_id", "500").stream().filter(m -> "1".equals(m.get("status"))).count();
		// Cell 5 shows the joined members, those whose status is the string "1".
		assertEquals(String.valueOf(joined), now.get(5));
	}

	@Test
	public void accountWithdrawalBankCardScreens() {
		signInAs("13900000500");
		MyAccountActivity account = child(tab(), R.id.mycard_account_layout, MyAccountActivity.class);
		assertTrue(text(account, R.id.myaccount_balance_tv).contains("3510.21元"));
		assertEquals(account.getResources().getColor(R.color.red_text), // 交易, selected at first, reads on its light art
				((TextView) account.findViewById(R.id.myaccount_trade_btn)).getCurrentTextColor());
		// The withdrawal tab expands its section and collapses the trade one.
		click(account, R.id.myaccount_drawal_btn);
		assertEquals(View.VISIBLE, account.findViewById(R.id.myaccount_withdrawal_expand).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.myaccount_trade_expand).getVisibility());
		WithDrawalActivity withdrawal = child(account, R.id.myaccount_withdrawal_btn, WithDrawalActivity.class);
		ChooseBankCardActivity cards = child(withdrawal, R.id.withdrawal_choose_card, ChooseBankCardActivity.class);
		AddCardActivity add = child(cards, R.id.choose_add_card, AddCardActivity.class);
		assertEquals("添加银行卡", text(add, R.id.topbar_title_TextView));
		click(add, R.id.add_acrd_explain_iv);
		// The help icon opens a dialog containing the card-holder note.
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "持卡人说明") != null);
	}

	@Test
	public void myLifeShowsItsPosts() {
		signInAs("13900000500");
		MyLifeActivity life = child(tab(), R.id.my_life_layout, MyLifeActivity.class);
		assertEquals("我的生活圈", text(life, R.id.topbar_title_TextView));
		assertEquals(11, ((ListView) life.findViewById(R.id.mylisf_list_lv)).getAdapter().getCount());
		click(life, R.id.title_bar_left_layout);
		assertTrue(life.isFinishing());
	}

	@Test
	public void storeQrAndItsMenu() {
		Intent intent = new Intent().putExtra("storename", "淘淘咖啡").putExtra("owner", "周店主")
				.putExtra("qrurl", "http://www.shop.example/store_500.html").putExtra("qrimg", (String) store("500").get("qrcode_image")).putExtra("headicon", "");
		StoreQrCodeActivity qr = open(StoreQrCodeActivity.class, intent);
		assertEquals("淘淘咖啡", text(qr, R.id.text_user));
		click(qr, R.id.title_bar_right_layout);
		Intent menuIntent = nextStarted(qr);
		assertEquals("http://www.shop.example/store_500.html", menuIntent.getStringExtra("qrurl"));
		// A bitmap extra gives the menu something to save. The Gallery provider and the registered
		// stream catch the written image bytes in saved.
		Bitmap code = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		StoreQrcodeMenuActivity menu = open(StoreQrcodeMenuActivity.class, menuIntent.putExtra("bitmap", code));
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(menu.getContentResolver()).registerOutputStream(Gallery.IMAGE, saved);
		click(menu, R.id.btn_save_qrcode);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(saved.size() > 0);
		// Without a bitmap the menu shares: it finishes and hands the store's QR image url to
		// OnekeyShare.
		StoreQrcodeMenuActivity share = open(StoreQrcodeMenuActivity.class, menuIntent);
		click(share, R.id.btn_share_qrcode);
		assertTrue(share.isFinishing());
		assertEquals(store("500").get("qrcode_image"), OnekeyShare.lastShown.get("imageUrl"));
	}

	@Test
	public void commentListAndMyCardPage() {
		CommentListActivity comments = open(CommentListActivity.class, null);
		assertEquals("评论", text(comments, R.id.topbar_title_TextView));
		assertEquals(11, ((ListView) comments.findViewById(R.id.comment_list_lv)).getAdapter().getCount());
		MyCardActivity card = open(MyCardActivity.class, null);
		assertTrue(find(card.getWindow().getDecorView(), "我的名片") != null);
	}

	@Test
	public void aClerkCannotOpenTheStoreEditItOrAddMembers() {
		signInAs("13900000512");
		TabMycardActivity tab = tab();
		assertEquals("店员", text(tab, R.id.btn_points));
		Object closed = store("500").get("closed");
		String label = text(tab, R.id.mycard_opening_tv);
		// The dialog already shown is kept, so the wait can tell when a newer one has appeared and
		// closed.
		Dialog loaded = ShadowDialog.getLatestDialog();
		click(tab, R.id.mycard_opening_layout);
		waitFor(() -> ShadowDialog.getLatestDialog() != loaded && dialogGone());
		// The clerk's tap leaves both the stored state and the label unchanged.
		assertEquals(closed, store("500").get("closed"));
		assertEquals(label, text(tab, R.id.mycard_opening_tv));

		StoreDataActivity data = child(tab, R.id.mycard_top_header_iv, StoreDataActivity.class);
		waitFor(() -> !row(data, R.id.layout_store_name).isEmpty());
		// Each guarded row gives the refusal toast, and none of them starts a screen. Online
		// payment also stays "1".
		for (int id : new int[] { R.id.layout_store_name, R.id.layout_avatar, R.id.btn_pay }) {
			ShadowToast.reset();
			click(data, id);
			assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(data).getNextStartedActivity());
		assertEquals("1", store("500").get("allow_online_payment"));

		MemberActivity members = child(tab, R.id.member_layout, MemberActivity.class);
		GridView grid = members.findViewById(R.id.member_list_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// For a clerk the last cell is a member and not the null add cell.
		assertTrue(grid.getAdapter().getItem(grid.getAdapter().getCount() - 1) != null);
	}

	@Test
	public void aStoreWithNoMembersStillOffersTheAddCellAndAFailedReportShowsNoFigures() {
		signInAs("13900000500");
		// Store 501 has no members, so the grid holds only the null add cell.
		SettingLoader.setCurrentStoreId(RuntimeEnvironment.getApplication(), "501");
		TabMycardActivity tab = tab();
		MemberActivity members = child(tab, R.id.member_layout, MemberActivity.class);
		GridView grid = members.findViewById(R.id.member_list_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertNull(grid.getAdapter().getItem(0));

		// The report for store "1" loads no figures, so all 10 cells stay empty once the loading
		// dialog closes.
		SettingLoader.setCurrentStoreId(RuntimeEnvironment.getApplication(), "1");
		BusinessReportActivity report = open(BusinessReportActivity.class, null);
		waitFor(() -> figures(report).size() == 10 && dialogGone());
		assertTrue(figures(report).stream().allMatch(String::isEmpty));
	}

	@Test
	public void refusalsAndUntouchedChoicesKeepTheSavedData() {
		signInAs("13900000512");
		Map<String, Object> user = Backend.find("users", "uid", "512");
		MyDataActivity mine = open(MyDataActivity.class, null);
		waitFor(() -> text(mine, R.id.myuser_name_tv).equals(user.get("uname")));
		Object sex = user.get("sex");
		DataSexChooseActivity choose = child(mine, R.id.layout_sex, DataSexChooseActivity.class);
		// Saving without touching a choice keeps the stored sex, and the next save of the intro
		// still sends it.
		click(choose, R.id.title_bar_right_layout);
		back(mine, choose);
		editRow(mine, R.id.layout_signal, "爱笑"); // the next save still carries the sex
		waitFor(() -> "爱笑".equals(user.get("intro")));
		// A 14-character name breaks the 1-to-10 rule: it is refused with a toast and the seed
		// name stays.
		editRow(mine, R.id.layout_name, "一个名字长过十个字的店员小伙");
		waitFor(() -> "姓名应为1到10个字".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王小二", user.get("uname"));
		assertEquals(sex, user.get("sex"));

		signInAs("13900000500");
		MemberAddMore add = open(MemberAddMore.class, null);
		type(add, R.id.input_num_et, "13900000510");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		click(add, R.id.title_bar_right_layout);
		// A phone that already belongs to a member is refused, and that member's status stays "1".
		waitFor(() -> "该手机号已是店铺成员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", member("500", "510").get("status"));
	}
}
