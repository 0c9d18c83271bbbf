/*
 * Drives the store tab and its related screens end to end under Robolectric: listing goods by
 * category, searching, filtering, category editing, adding and editing goods and vouchers, the
 * goods action sheet, barcode scanning and the detail screens. Tests sign in as the owner of
 * stores 1 and 2 through owner, add their own uniquely named goods straight into the Backend lists
 * and then read the list by rebuilding its rows from the expandable adapter. The helpers find and
 * tap views by their shown text, climbing to a clickable parent, and pass captured intents and
 * results between screens by hand. Pickers return their answer as a result intent, which the
 * caller delivers with receiveResult.
 */
package com.dornelio.fasttao.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornelio.android.fasttao.CaptureActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabStoreActivity;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.adapter.GoodsListAdapter;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.bean.Constant;
import com.dornelio.fasttao.bean.GoodsBean;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.sqlite.BusinessCache;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.dornelio.fasttao.ui.share.ShowMenuActivity;
import com.dornelio.fasttao.views.AddGoodsView;
import com.dornelio.fasttao.views.GoodDesView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Store tab jobs, driven through the screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends BackendTest {

	/**
	 * Runs the full setup lifecycle on a captured intent, so the screen receives its caller's
	 * extras.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast counts; calling equals on the expected text lets a missing toast read
	 * as not yet shown.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in as the owner of stores 1 and 2 and makes the given store the current one. */
	private static void owner(String storeId) {
		// The store is set after signing in, so it is the last value written before any screen
		// reads it.
		signIn("13800000001", "123456");
		SettingLoader.setCurrentStoreId(RuntimeEnvironment.getApplication(), storeId);
	}

	/** A goods item of store 1 that only this test uses. */
	private static Map<String, Object> ownGoods(String name, String price) {
		// A LinkedHashMap keeps the fields in insertion order. The same map object is added to the
		// goods list, so later puts by the test or by the screens show up in Backend at once.
		Map<String, Object> goods = new LinkedHashMap<>();
		// Taking the next id and adding the row happen under the Backend class lock, so other code
		// that locks the same monitor cannot take the same id in between.
		synchronized (Backend.class) {
			goods.put("goods_id", Backend.nextId("goods", "goods_id"));
			// Every field is stored as a string, the way the rows are compared later; the logo
			// starts empty and the category is 11.
			for (String[] f : new String[][] { { "store_id", "1" }, { "uid", "1" }, { "gcategory_id", "11" }, { "goods_name", name },
					{ "goods_logo", "" }, { "closed", "0" }, { "add_time", "1700000000" }, { "price", price }, { "old_price", price },
					{ "quantity", "5" }, { "sku", "" } }) {
				goods.put(f[0], f[1]);
			}
			// Specs and description start as empty lists so that a test can replace them with its
			// own.
			goods.put("spec", new ArrayList<>());
			goods.put("description", new ArrayList<>());
			Backend.list("goods").add(goods);
		}
		return goods;
	}

	/** Every visible text under a view, joined by spaces. */
	private static String texts(View view) {
		// Invisible views and everything under them contribute nothing, so hidden labels never
		// reach the compared text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().trim();
		}
		StringBuilder all = new StringBuilder();
		// The loop also covers plain views that are not groups by stopping at once. A single space
		// goes between non-empty parts only, so children "A", "" and "B" give "A B", with no
		// double or leading space added here.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = texts(((ViewGroup) view).getChildAt(i));
			all.append(t.isEmpty() || all.length() == 0 ? "" : " ").append(t);
		}
		return all.toString();
	}

	/** The store list as shown: "[category]" rows and goods rows. */
	private static List<String> rows(TabStoreActivity tab) {
		ExpandableListView list = tab.findViewById(R.id.goods_expandlistview);
		List<String> rows = new ArrayList<>();
		// Group and child views are built fresh from the adapter with no recycled view, so every
		// row is read whether or not it is scrolled into view. Groups are marked expanded and
		// followed by their children, so a list reads like "[drinks]", then its goods, then the
		// next "[category]".
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			rows.add("[" + texts(list.getExpandableListAdapter().getGroupView(g, true, null, list)) + "]");
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				rows.add(texts(list.getExpandableListAdapter().getChildView(g, c, false, null, list)));
			}
		}
		return rows;
	}

	private static boolean shows(TabStoreActivity tab, String part) {
		// Matching is by substring within a row, so part of a row, such as a name followed by a
		// status, is enough.
		for (String row : rows(tab)) {
			if (row.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the goods row whose name is given; returns the action sheet it opens. */
	private static ShowMenuActivity tapGoods(TabStoreActivity tab, String name) {
		ExpandableListView list = tab.findViewById(R.id.goods_expandlistview);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				// The view is built fresh, so the click reaches the listener the adapter set on
				// the inner item view, not a view on screen.
				View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
				// The trailing space stops a name from matching a longer name that starts with it.
				if (texts(row).startsWith(name + " ")) {
					row.findViewById(R.id.store_goods_list_item).performClick();
					// The tapped row's started intent is used to build the action sheet, so the
					// sheet gets the goods extras the tab attached.
					return open(ShowMenuActivity.class, shadowOf(tab).getNextStartedActivity());
				}
			}
		}
		// The AssertionError names the goods item that was not found.
		throw new AssertionError(name + " not listed");
	}

	private static TabStoreActivity storeTab(String storeId, String shown) {
		owner(storeId);
		TabStoreActivity tab = Robolectric.buildActivity(TabStoreActivity.class).setup().get();
		// Waiting for a known name shows that the first load has finished before the test goes on.
		waitFor(() -> shows(tab, shown));
		return tab;
	}

	/** Opens the title bar's "+" popup and taps one of its entries; returns the screen it starts. */
	private static Intent popupEntry(TabStoreActivity tab, int id) throws Exception {
		// The popup is read from the private field after the click, so the field has to be set by
		// then; a renamed field throws NoSuchFieldException.
		tab.findViewById(R.id.title_bar_right_layout).performClick();
		Field popup = TabStoreActivity.class.getDeclaredField("popup");
		popup.setAccessible(true);
		((PopupWindow) popup.get(tab)).getContentView().findViewById(id).performClick();
		return shadowOf(tab).getNextStartedActivity();
	}

	/** Taps the view showing exactly this text (a row of a dialog, a share or action entry). */
	private static void tap(View root, String label) {
		// The first TextView whose text equals the label exactly, depth-first and in child order,
		// is used.
		View found = find(root, label);
		if (found == null) {
			throw new AssertionError(label + " not shown");
		}
		// Listeners often sit on the row layout rather than on the label, so the search climbs to
		// the nearest clickable ancestor. If none is clickable, the topmost view reached is
		// clicked.
		while (!found.isClickable() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		found.performClick();
	}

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

	private static void tapInLatestDialog(String label) {
		// Searching the decor view covers the dialog's whole window, including custom rows.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
	}

	/** Picks a category in the picker that the screen opened, as the user taps its row; returns the picker's answer. */
	private static Intent pickCategory(Intent pickerIntent, String title) {
		GoodsClassifyActivity picker = open(GoodsClassifyActivity.class, pickerIntent);
		ListView list = picker.findViewById(R.id.goodsClassify_listview);
		// The categories load asynchronously, so the wait makes sure the row is present before the
		// search.
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((com.dornelio.fasttao.bean.GoodsCategoryBean) list.getAdapter().getItem(i)).getTitle())) {
				// Position and id are both the row index, and no view is passed; the picker is
				// expected to finish on the tap and hand its answer back as the result intent.
				list.performItemClick(null, i, i);
				assertTrue(picker.isFinishing());
				return shadowOf(picker).getResultIntent();
			}
		}
		throw new AssertionError(title + " not offered");
	}

	private static String dialogTitle() {
		// The title is read through texts, so a hidden title reads as an empty string.
		return texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv));
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The first item of the primary clip is taken as the copied text.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** How many downloaded QR pictures (PNG files saved as .jpg) the download folder holds. */
	private static int qrFiles() throws Exception {
		int count = 0;
		// A file counts as a QR picture when its name ends in .jpg and bytes 1 to 3 spell PNG,
		// which is where the PNG signature puts those letters after its first byte.
		for (File f : Constant.getCachePath().listFiles()) {
			byte[] head = Files.readAllBytes(f.toPath());
			count += f.getName().endsWith(".jpg") && head.length > 4 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G' ? 1 : 0;
		}
		return count;
	}

	private static String fetch(String url) throws Exception {
		// The page is read directly as UTF-8, apart from any WebView, so its content can be
		// checked.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void listsGoodsByCategoryRefreshesOnPullAndPromptsAnEmptyStore() {
		TabStoreActivity tab = storeTab("1", "可乐");
		List<String> rows = rows(tab);
		assertTrue(rows.toString(), rows.contains("[饮料]") && rows.contains("[零食]"));
		// The double spaces are part of the labels' own text; texts only trims the outer
		// whitespace of each label.
		assertTrue(rows.toString(), shows(tab, "可乐 库存  100 销量 12 价格  3.00 浏览  "));
		assertTrue(rows.toString(), shows(tab, "矿泉水 售罄 库存  0"));
		// The empty-store panel stays hidden while the store has goods.
		assertEquals(View.GONE, tab.findViewById(R.id.default_store).getVisibility());

		String name = "下拉新品" + System.nanoTime();
		// The goods item is added after the first load, so only a reload can make it appear.
		ownGoods(name, "1.00");
		View pull = tab.findViewById(R.id.pullToRefresh);
		long t = SystemClock.uptimeMillis();
		// A press near the top followed by moves in 60-pixel steps down to y = 600 and a release
		// makes a long downward drag that starts the pull-to-refresh. All events share one
		// timestamp.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(() -> shows(tab, name));

		owner("2");
		// Store 2 has no goods, so its tab should show the empty panel with no rows.
		TabStoreActivity empty = Robolectric.buildActivity(TabStoreActivity.class).setup().get();
		waitFor(() -> empty.findViewById(R.id.default_store).getVisibility() == View.VISIBLE);
		assertTrue(rows(empty).isEmpty());
		empty.findViewById(R.id.add_shopping_btn).performClick();
		assertEquals(MoreAddActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchesByKeywordAndClearShowsAll() {
		TabStoreActivity tab = storeTab("1", "薯片");
		type(tab, R.id.key_input, "可乐");
		// Typing alone does not search; the Enter key-down on the box does.
		tab.findViewById(R.id.key_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> !shows(tab, "薯片"));
		// Exactly one group header and one goods row remain: the drinks group and its cola.
		assertEquals(2, rows(tab).size());
		assertEquals("[饮料]", rows(tab).get(0));
		assertTrue(rows(tab).get(1).startsWith("可乐 库存  100"));
		tab.findViewById(R.id.btn_clear).performClick();
		// The clear button empties the box and lists everything again.
		assertEquals("", text(tab, R.id.key_input));
		waitFor(() -> shows(tab, "薯片"));
	}

	@Test
	public void filtersByCategoryAndResetsFromTheEmptyResult() {
		TabStoreActivity tab = storeTab("1", "可乐");
		tab.findViewById(R.id.title_bar_left_layout).performClick();
		Intent picker = shadowOf(tab).getNextStartedActivity();
		// The picker's answer is handed to the tab as the result for the intent the left title
		// button started.
		shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, pickCategory(picker, "零食"));
		waitFor(() -> !shows(tab, "可乐"));
		assertEquals("[零食]", rows(tab).get(0));

		// The same picker intent is reused for a category that has no goods; the tab then toasts,
		// empties the list and shows the category name on the empty panel.
		shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, pickCategory(picker, "文具"));
		waitForToast("暂无数据");
		assertTrue(rows(tab).isEmpty());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.default_store).getVisibility());
		assertEquals("文具", text(tab, R.id.no_shopping_tip_textview));
		// Tapping the clear tip drops the filter and brings back goods from both categories.
		tab.findViewById(R.id.clear_shopping_tip_textview).performClick();
		waitFor(() -> shows(tab, "可乐") && shows(tab, "薯片"));
	}

	@Test
	public void addsCategoriesAndDeletesOne() {
		owner("1");
		GoodsClassifyActivity picker = open(GoodsClassifyActivity.class, new Intent().putExtra("Cassify", "StoreCassify"));
		ListView list = picker.findViewById(R.id.goodsClassify_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The count before adding is kept so that the later reloads can be checked as +2 and then
		// +1.
		int before = list.getAdapter().getCount();
		picker.findViewById(R.id.title_bar_right_layout).performClick();
		Intent editor = shadowOf(picker).getNextStartedActivity();
		AddOrDelGoodActivity edit = open(AddOrDelGoodActivity.class, editor);
		String a = "干货" + System.nanoTime(), b = "日用" + System.nanoTime();
		// Each tap adds one blank row, and their names are set directly on each row's item_tv.
		edit.findViewById(R.id.add_goods_classify_tv).performClick();
		edit.findViewById(R.id.add_goods_classify_tv).performClick();
		ViewGroup added = edit.findViewById(R.id.add_goods_item_layout);
		((AddClassItem) added.getChildAt(0)).item_tv.setText(a);
		((AddClassItem) added.getChildAt(1)).item_tv.setText(b);
		edit.findViewById(R.id.title_bar_right_layout).performClick();
		waitFor(edit::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The new category is saved under store 1, the current store.
		assertEquals("1", Backend.find("goods_categories", "title", a).get("store_id"));

		// The picker reloads even on a cancelled result and stays open.
		shadowOf(picker).receiveResult(editor, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getAdapter().getCount() == before + 2);
		assertFalse(picker.isFinishing());

		AddOrDelGoodActivity del = open(AddOrDelGoodActivity.class, editor);
		ListView rows = del.findViewById(R.id.goodsClassify_edit_listview);
		int count = rows.getAdapter().getCount();
		// The newest category is read from the last row of the edit list.
		View rowB = rows.getAdapter().getView(count - 1, null, rows);
		assertEquals(b, texts(rowB));
		// Ticking a row's box deletes the category straight away, with no confirmation, and the
		// row leaves both the list and Backend.
		rowB.findViewById(R.id.item_cb).performClick();
		waitFor(() -> rows.getAdapter().getCount() == count - 1);
		assertNull(Backend.find("goods_categories", "title", b));
		del.findViewById(R.id.title_bar_back_layout).performClick();
		// After backing out, the picker reloads again and shows one fewer than after the add.
		shadowOf(picker).receiveResult(editor, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getAdapter().getCount() == before + 1);
	}

	@Test
	public void addsOneGoodsWithPictureSpecsAndDescription() throws Exception {
		TabStoreActivity tab = storeTab("1", "可乐");
		Intent add = popupEntry(tab, R.id.conversation_camera_layout);
		AddGoodDetailActivity form = open(AddGoodDetailActivity.class, add);
		// The form opens a picture source dialog at once; choosing the album row and supplying a
		// red picture gives the goods its logo.
		tapInLatestDialog("相册");
		pickPicture(form, Color.RED);
		String name = "奶茶" + System.nanoTime();
		type(form, R.id.name_EditText, name);
		form.findViewById(R.id.default_classfiy_editview).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		// The category comes back through the picker's result and is shown in the form.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, pickCategory(picker, "饮料"));
		assertEquals("饮料", text(form, R.id.default_classfiy_editview));

		ViewGroup specs = form.findViewById(R.id.addView_layout);
		// Three spec rows are added, two are filled, and the third is removed with its own delete
		// button, leaving two.
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.addview_textView).performClick();
		}
		assertEquals(3, specs.getChildCount());
		String[][] rows = { { "大杯", "12.5", "10" }, { "小杯", "9", "20" } };
		for (int i = 0; i < 2; i++) {
			AddGoodsView row = (AddGoodsView) specs.getChildAt(i);
			row.type_content.setText(rows[i][0]);
			row.price_EditText.setText(rows[i][1]);
			row.inventory2_edittext.setText(rows[i][2]);
		}
		((AddGoodsView) specs.getChildAt(2)).del.performClick();
		assertEquals(2, specs.getChildCount());

		form.findViewById(R.id.descripe_picture).performClick();
		Intent descIntent = shadowOf(form).getNextStartedActivity();
		// The description editor gets its own picture and caption, and its result is handed back
		// to the form, which adds one description entry.
		AddGoodDescActivity desc = open(AddGoodDescActivity.class, descIntent);
		tapInLatestDialog("相册");
		pickPicture(desc, Color.BLUE);
		type(desc, R.id.name_EditText, "杯身细节");
		desc.findViewById(R.id.common_right_textview).performClick();
		assertTrue(desc.isFinishing());
		shadowOf(form).receiveResult(descIntent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
		ViewGroup descs = form.findViewById(R.id.descripe_picture_layout);
		assertEquals(1, descs.getChildCount());
		((GoodDesView) descs.getChildAt(0)).pic_layout_imageview.performClick();
		// Tapping an existing description reopens the editor; backing out of it must not add or
		// remove an entry.
		Intent again = shadowOf(form).getNextStartedActivity();
		AddGoodDescActivity cancelled = open(AddGoodDescActivity.class, again);
		cancelled.findViewById(R.id.title_bar_back_layout).performClick();
		shadowOf(form).receiveResult(again, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
		assertEquals(1, descs.getChildCount());

		form.findViewById(R.id.common_right_textview).performClick();
		Intent success = nextStarted(form);
		assertEquals(AddSuccessActivity.class.getName(), success.getComponent().getClassName());
		Map<String, Object> goods = Backend.find("goods", "goods_name", name);
		// The new goods id is passed to the success screen as an int extra, while Backend stores
		// it as a string.
		assertEquals(goods.get("goods_id"), String.valueOf(success.getIntExtra("goods_id", 0)));
		assertEquals("10", goods.get("gcategory_id"));
		// The price "9.00" matches the smaller spec's 9 written with two decimals, and the
		// quantity is the sum of the spec stocks, 10 + 20 = 30.
		assertEquals("9.00", goods.get("price"));
		assertEquals("30", goods.get("quantity"));
		// Spec ids are numbered from 1 in row order, with the prices and stocks kept as typed.
		assertEquals("[{spec_id=1, spec_name=大杯, price=12.5, stock=10}, {spec_id=2, spec_name=小杯, price=9, stock=20}]",
				goods.get("spec").toString());
		// The logo key must point to non-empty uploaded bytes.
		assertTrue(((byte[]) Backend.map("uploads").get(goods.get("goods_logo"))).length > 0);
		Map<?, ?> description = (Map<?, ?>) ((List<?>) goods.get("description")).get(0);
		assertEquals("杯身细节", description.get("attach_info"));
		assertTrue(Backend.map("uploads").containsKey(description.get("attach_id")));

		AddGoodDetailActivity next = open(AddGoodDetailActivity.class, new Intent()); // takes no picture of the last goods
		type(next, R.id.name_EditText, name + "二");
		((AddGoodsView) ((ViewGroup) next.findViewById(R.id.addView_layout)).getChildAt(0)).price_EditText.setText("1");
		next.findViewById(R.id.common_right_textview).performClick();
		nextStarted(next);
		assertEquals("", Backend.find("goods", "goods_name", name + "二").get("goods_logo"));
	}

	@Test
	public void addSuccessShowsQrAndLinkCopiesDownloadsAndShares() throws Exception {
		owner("1");
		// The success screen loads goods 1 of the current store and fills in its page link after
		// loading.
		AddSuccessActivity done = open(AddSuccessActivity.class, new Intent().putExtra("goods_id", 1));
		String link = "http://www.shop-portal.example/goods_1_1.html";
		waitFor(() -> link.equals(text(done, R.id.url_add_textview)));
		assertTrue(fetch(link).contains("可乐"));
		done.findViewById(R.id.btn_copy).performClick();
		assertEquals(link, clipboard());
		// Copying puts the link on the clipboard and shows a dialog titled with the copy message.
		assertEquals("复制成功", dialogTitle());
		int saved = qrFiles();
		done.findViewById(R.id.btn_download).performClick();
		assertEquals("复制成功", dialogTitle()); // not before the file is saved
		// The download updates the dialog title only once the file is saved, so the count and the
		// title are checked together.
		waitFor(() -> qrFiles() == saved + 1 && "下载成功".equals(dialogTitle()));

		View share = done.findViewById(R.id.layout_share);
		tap(share, "快淘");
		Intent chat = shadowOf(done).getNextStartedActivity();
		// Sharing to chat opens the contact list with a share text that contains the goods name.
		assertEquals(ContactlistActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("shareValue").contains("可乐"));
		int sent = WXAPIFactory.SENT_REQUESTS.size();
		tap(share, "微信好友");
		tap(share, "微信朋友圈");
		// Each of the two WeChat entries has to record one sent request.
		waitFor(() -> WXAPIFactory.SENT_REQUESTS.size() == sent + 2);
	}

	@Test
	public void editsGoodsFromItsActionSheet() throws Exception {
		String name = "编辑品" + System.nanoTime();
		Map<String, Object> goods = ownGoods(name, "9.90");
		// Two specs and two captioned description pictures are added, uploaded from generated QR
		// images, so the edit form has something to load.
		goods.put("spec", List.of(Map.of("spec_id", "1", "spec_name", "大份", "price", "9.90", "stock", "3"),
				Map.of("spec_id", "2", "spec_name", "小份", "price", "5.00", "stock", "2")));
		String first = Backend.keepUpload(Backend.qrPng("甲")), second = Backend.keepUpload(Backend.qrPng("乙"));
		goods.put("description", List.of(Map.of("attach_id", first, "attach_info", "甲", "attach_url", Backend.uploadUrl(first)),
				Map.of("attach_id", second, "attach_info", "乙", "attach_url", Backend.uploadUrl(second))));
		TabStoreActivity tab = storeTab("1", name);
		ShowMenuActivity menu = tapGoods(tab, name);
		tap(menu.findViewById(R.id.layout_process), "编辑");
		AddGoodDetailActivity form = open(AddGoodDetailActivity.class, shadowOf(menu).getNextStartedActivity());
		// The title change shows that the form has loaded the goods into edit mode.
		waitFor(() -> "编辑商品".equals(text(form, R.id.topbar_title_TextView)));
		assertEquals(name, text(form, R.id.name_EditText));
		// Category 11 is shown by its name in the form.
		assertEquals("零食", text(form, R.id.default_classfiy_editview));
		AddGoodsView row = (AddGoodsView) ((ViewGroup) form.findViewById(R.id.addView_layout)).getChildAt(0);
		// The first spec row is kept for the price change later; the second row is deleted here.
		assertEquals("9.90", row.getPrice());
		((AddGoodsView) ((ViewGroup) form.findViewById(R.id.addView_layout)).getChildAt(1)).del.performClick();

		// backing out of a picture's description keeps it; a new picture for it stays in its place
		ViewGroup descs = form.findViewById(R.id.descripe_picture_layout);
		// First pass: backing out of the first description leaves it as it was. Second pass: a new
		// picture is chosen and the editor is left with the system back, and the picture must
		// still replace the first entry in place.
		for (int pick = 0; pick < 2; pick++) {
			((GoodDesView) descs.getChildAt(0)).pic_layout_imageview.performClick();
			Intent edit = shadowOf(form).getNextStartedActivity();
			AddGoodDescActivity desc = open(AddGoodDescActivity.class, edit);
			if (pick == 0) {
				desc.findViewById(R.id.title_bar_back_layout).performClick();
			} else {
				desc.findViewById(R.id.reCamera_textView).performClick();
				tapInLatestDialog("相册");
				pickPicture(desc, Color.BLUE);
				desc.onBackPressed();
			}
			shadowOf(form).receiveResult(edit, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
		}

		form.findViewById(R.id.reCamera_textView).performClick();
		tapInLatestDialog("相册");
		pickPicture(form, Color.GREEN);
		row.price_EditText.setText("8.80");
		form.findViewById(R.id.common_right_textview).performClick();
		waitFor(form::isFinishing);
		// The save updates the same map that the test holds, so the new price is read straight
		// from it.
		assertEquals("8.80", goods.get("price"));
		List<?> described = (List<?>) goods.get("description");
		assertEquals("甲", ((Map<?, ?>) described.get(0)).get("attach_info"));
		// The first entry keeps its caption and gets a new upload id; the second entry keeps its
		// original upload.
		assertNotEquals(first, ((Map<?, ?>) described.get(0)).get("attach_id"));
		assertEquals(second, ((Map<?, ?>) described.get(1)).get("attach_id"));
		assertEquals("11", goods.get("gcategory_id"));
		assertTrue(Backend.map("uploads").containsKey(goods.get("goods_logo")));
		// The static flag tells the tab to reload the next time it shows.
		assertTrue(TabStoreActivity.needRefresh);
	}

	@Test
	public void batchAddsGoodsIntoOneCategory() throws Exception {
		owner("1");
		ActivityController<TabStoreActivity> controller = Robolectric.buildActivity(TabStoreActivity.class).setup();
		TabStoreActivity tab = controller.get();
		waitFor(() -> shows(tab, "薯片"));
		// The batch form is reached through the popup's more-upload entry.
		MoreAddActivity more = open(MoreAddActivity.class, popupEntry(tab, R.id.more_upload_layout));
		more.findViewById(R.id.add_category_name01_et).performClick();
		Intent picker = shadowOf(more).getNextStartedActivity();
		shadowOf(more).receiveResult(picker, Activity.RESULT_OK, pickCategory(picker, "零食"));
		assertEquals("零食", text(more, R.id.add_category_name01_et));
		// One tap makes the rows container hold two rows, and both are filled below.
		more.findViewById(R.id.add_more_classify_btn).performClick();
		ViewGroup rows = more.findViewById(R.id.add_classify_layout1);
		String a = "批量甲" + System.nanoTime(), b = "批量乙" + System.nanoTime();
		// Each row takes its goods name in inventory2_edittext and its price in price_EditText.
		type(more, R.id.add_category_name01_et, "零食");
		((TextView) rows.getChildAt(0).findViewById(R.id.inventory2_edittext)).setText(a);
		((TextView) rows.getChildAt(0).findViewById(R.id.price_EditText)).setText("1.5");
		((TextView) rows.getChildAt(1).findViewById(R.id.inventory2_edittext)).setText(b);
		((TextView) rows.getChildAt(1).findViewById(R.id.price_EditText)).setText("2");
		more.findViewById(R.id.title_bar_right_layout).performClick();
		waitFor(more::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("11", Backend.find("goods", "goods_name", b).get("gcategory_id"));
		// Batch prices are stored as typed, so "1.5" stays "1.5".
		assertEquals("1.5", Backend.find("goods", "goods_name", a).get("price"));

		// Pausing and resuming the kept controller makes the tab reload and list both new goods.
		controller.pause().resume();
		waitFor(() -> shows(tab, a) && shows(tab, b));
	}

	@Test
	public void createsVouchersWithAndWithoutLimits() throws Exception {
		TabStoreActivity tab = storeTab("1", "可乐");
		Intent form = popupEntry(tab, R.id.vouchers_layout);
		AddVoucherActivity plain = open(AddVoucherActivity.class, form);
		String name = "满减券" + System.nanoTime();
		type(plain, R.id.input_voucher_textview, name);
		type(plain, R.id.coupon_values_et, "20");
		type(plain, R.id.coupon_price_et, "15");
		// The count limit is switched on, a count is typed and the limit is switched off again, so
		// the typed count must be ignored.
		plain.findViewById(R.id.limit_count_cb).performClick(); // switched on, typed, switched off again
		type(plain, R.id.coupon_count_et, "100");
		plain.findViewById(R.id.limit_count_cb).performClick();
		plain.findViewById(R.id.title_bar_right_layout).performClick();
		waitFor(plain::isFinishing);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> coupon = Backend.find("goods", "goods_name", name);
		// The voucher is stored as a goods row in category 1, with start time "0" when there is no
		// time limit.
		assertEquals("1", coupon.get("gcategory_id"));
		assertEquals("20", coupon.get("coupon_value"));
		assertEquals("0", coupon.get("start_time"));
		assertEquals("不限", coupon.get("quantity"));
		// get_by holds three flags, all off here; ticking only the collect-store box below gives
		// "010".
		assertEquals("000", coupon.get("get_by"));

		AddVoucherActivity limited = open(AddVoucherActivity.class, form);
		String name2 = "限量券" + System.nanoTime();
		type(limited, R.id.input_voucher_textview, name2);
		type(limited, R.id.coupon_values_et, "50");
		type(limited, R.id.coupon_price_et, "40");
		// The count field stays hidden until the limit box is ticked.
		assertEquals(View.GONE, limited.findViewById(R.id.voucher_count_layout).getVisibility());
		limited.findViewById(R.id.limit_count_cb).performClick();
		assertEquals(View.VISIBLE, limited.findViewById(R.id.voucher_count_layout).getVisibility());
		type(limited, R.id.coupon_count_et, "100");
		type(limited, R.id.use_times_et, "2");
		limited.findViewById(R.id.limit_time_cb).performClick();
		pickDate(limited, R.id.start_time_tv, 2030, 0, 1);
		pickDate(limited, R.id.end_time_tv, 2030, 1, 1);
		assertEquals("2030-01-01", text(limited, R.id.start_time_tv));
		limited.findViewById(R.id.auto_send_slipbtn).performClick();
		limited.findViewById(R.id.get_by_collect_store_cb).performClick();
		limited.findViewById(R.id.title_bar_right_layout).performClick();
		waitFor(limited::isFinishing);
		Map<String, Object> coupon2 = Backend.find("goods", "goods_name", name2);
		assertEquals("100", coupon2.get("quantity"));
		assertEquals("2", coupon2.get("use_times"));
		assertEquals("010", coupon2.get("get_by"));
		// The two picks are one calendar month apart in a 31-day month, so end minus start is 31 ×
		// 86400 = 2,678,400 seconds.
		assertEquals(31L * 86400, Long.parseLong((String) coupon2.get("end_time")) - Long.parseLong((String) coupon2.get("start_time")));
	}

	private static void pickDate(Activity screen, int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		// The date field opens a DatePickerDialog, and the latest dialog is taken to be that one.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in DatePicker, so 0 means the first month.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button, so the field shows
		// the date before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void actionSheetDelistsListsPreviewsSharesPromotesAndDeletes() throws Exception {
		String name = "动作品" + System.nanoTime();
		Map<String, Object> goods = ownGoods(name, "4.00");
		// A real uploaded logo is needed so that the promotion screen below has an image to load.
		goods.put("goods_logo", Backend.keepUpload(Backend.qrPng(name)));
		// The page address is built from store 1 and the new goods id, matching what preview and
		// the link copy should use.
		String page = "http://www.shop-portal.example/goods_1_" + goods.get("goods_id") + ".html";
		TabStoreActivity tab = storeTab("1", name);
		ShowMenuActivity menu = tapGoods(tab, name);
		assertEquals(name, text(menu, R.id.goodname_textView));
		tap(menu.findViewById(R.id.layout_process), "下架");
		waitFor(menu::isFinishing);
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		// Delisting sets closed to "1" in the same map.
		assertEquals("1", goods.get("closed"));
		// The clear button makes the tab reload, and the row then shows the delisted marker.
		tab.findViewById(R.id.btn_clear).performClick();
		waitFor(() -> shows(tab, name + " 已下架"));

		menu = tapGoods(tab, name);
		tap(menu.findViewById(R.id.layout_process), "预览");
		Intent preview = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
		// Preview opens WebViewActivity with the goods page as its url extra.
		assertEquals(page, preview.getStringExtra("url"));
		menu.findViewById(R.id.menu_promote_link_tv).performClick();
		assertEquals(page, clipboard());
		int saved = qrFiles();
		menu.findViewById(R.id.menu_down_qrcode_tv).performClick();
		assertEquals("复制成功", dialogTitle());
		waitFor(() -> qrFiles() == saved + 1 && "下载成功".equals(dialogTitle()));
		tap(menu.findViewById(R.id.layout_share), "快淘");
		// The chat share text joins the name with the sale label and the price.
		assertTrue(shadowOf(menu).getNextStartedActivity().getStringExtra("shareValue").contains(name + "特价4.00"));
		menu.findViewById(R.id.share_promit_layout).performClick();
		// The promotion screen is opened from the sheet's start and shows the goods name, the
		// current price and, once loaded, its picture.
		SetPromotionActivity promotion = open(SetPromotionActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals(name, text(promotion, R.id.btn_reset_title));
		assertEquals("4.00", text(promotion, R.id.now_price));
		waitFor(() -> ((ImageView) promotion.findViewById(R.id.goods_imageView)).getDrawable() != null);
		// The same sheet is still open after preview, sharing and promotion, and relisting sets
		// closed back to "0".
		tap(menu.findViewById(R.id.layout_process), "上架");
		waitForToast("上架成功");
		assertEquals("0", goods.get("closed"));

		menu = tapGoods(tab, name);
		tap(menu.findViewById(R.id.layout_process), "删除");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除该商品？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button before the deletion is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		waitForToast("删除成功");
		assertNull(Backend.find("goods", "goods_id", goods.get("goods_id")));
	}

	@Test
	public void editingAVoucherOpensTheVoucherFormFilled() {
		TabStoreActivity tab = storeTab("1", "10元代金券");
		ShowMenuActivity menu = tapGoods(tab, "10元代金券");
		tap(menu.findViewById(R.id.layout_process), "编辑");
		Intent edit = shadowOf(menu).getNextStartedActivity();
		// A voucher row's edit entry opens the voucher form rather than the goods form.
		assertEquals(AddVoucherActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("10元代金券", text(open(AddVoucherActivity.class, edit), R.id.input_voucher_textview));
	}

	@Test
	public void webViewShowsTheStoreUserAndGoodsPages() throws Exception {
		String[][] pages = { { "http://www.shop.example/store_1.html", "快淘小店" },
				{ "http://www.shop.example/user_1_1.html", "王老板" },
				{ "http://www.shop-portal.example/goods_1_3.html", "薯片" } };
		for (String[] page : pages) {
			WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("title", "预览").putExtra("url", page[0]));
			assertEquals("预览", text(web, R.id.topbar_title_TextView));
			// The WebView must load exactly the url extra, and the page is fetched separately to
			// check its content.
			assertEquals(page[0], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
			assertTrue(page[0], fetch(page[0]).contains(page[1]));
			web.findViewById(R.id.title_bar_left_layout).performClick();
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void scanningABarcodeOpensTheAddFormPrefilled() throws Exception {
		TabStoreActivity tab = storeTab("1", "可乐");
		Intent scan = popupEntry(tab, R.id.conversation_scanning_layout);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The camera permission is granted before the capture screen is built, so the screen can
		// open its camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = open(CaptureActivity.class, scan);
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		// The private camera field gives the preview size that the test frame has to match.
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix bars = new MultiFormatWriter().encode("6920000000012", BarcodeFormat.EAN_13, size.width, size.height);
		// The frame has a luma plane of width × height bytes followed by half as many chroma
		// bytes; for example, 640 × 480 gives 307,200 + 153,600 = 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			// Luma bytes are 0 where the barcode matrix is set and 255 elsewhere, and every chroma
			// byte is the neutral 128, which gives a black-and-white picture of the EAN-13 code.
			frame[i] = i < size.width * size.height && bars.get(i % size.width, i / size.width) ? 0 : (byte) (i < size.width * size.height ? 255 : 128);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(capture::isFinishing);
		// The capture result is handed to the tab, which starts the add form with the barcode as
		// sku, filled from the matching known goods.
		shadowOf(tab).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Intent add = nextStarted(tab);
		assertEquals("6920000000012", add.getStringExtra("sku"));
		AddGoodDetailActivity form = open(AddGoodDetailActivity.class, add);
		assertEquals("绿茶", text(form, R.id.name_EditText));
		assertEquals("4.50", ((AddGoodsView) ((ViewGroup) form.findViewById(R.id.addView_layout)).getChildAt(0)).getPrice());

		// Result code 1 with a code Backend does not know makes the tab toast and still open the
		// form, carrying the sku but no name.
		shadowOf(tab).receiveResult(scan, 1, new Intent().putExtra("code", "123456789"));
		Intent unknown = nextStarted(tab);
		assertEquals("未找到该商品，请手动填写", ShadowToast.getTextOfLatestToast());
		assertEquals("123456789", unknown.getStringExtra("sku"));
		assertNull(unknown.getStringExtra("goods_name"));
		CaptureActivity again = open(CaptureActivity.class, scan);
		assertEquals("扫描记录", text(again, R.id.common_right_textview));
		again.findViewById(R.id.title_bar_right_layout).performClick();
		ScanHistoryActivity history = open(ScanHistoryActivity.class, nextStarted(again));
		ListView scanned = history.findViewById(R.id.goodsClassify_listview);
		assertEquals("扫描记录", text(history, R.id.topbar_title_TextView));
		// Only the found barcode appears in the history, not the unknown one.
		assertEquals(1, scanned.getAdapter().getCount());
		assertEquals("绿茶", texts(scanned.getAdapter().getView(0, null, scanned)));
	}

	@Test
	public void screensNothingStartsShowTheirData() {
		owner("1");
		GoodsBean cola = new GoodsBean();
		cola.goods_id = "1";
		// The goods bean carries only the id, so the detail screen has to load the rest itself.
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("intentGoodsBean", cola));
		waitFor(() -> "可乐".equals(text(detail, R.id.voucher_title_tv)));
		assertEquals("3.00", text(detail, R.id.voucher_price_tv));
		assertEquals("快淘小店", text(detail, R.id.store_name_tv));
		detail.findViewById(R.id.call_you_iv).performClick();
		// The call button dials the store owner's number.
		assertEquals("tel:13800000001", shadowOf(detail).getNextStartedActivity().getDataString());

		// The voucher detail takes its goods id as a string extra, while the category screen below
		// takes an int.
		VoucherDetailActivity voucher = open(VoucherDetailActivity.class, new Intent().putExtra("goods_id", "4"));
		waitFor(() -> "10元代金券".equals(text(voucher, R.id.voucher_title_tv)));
		assertEquals("8.00", text(voucher, R.id.voucher_price_tv));
		assertTrue(text(voucher, R.id.effective_date_tv).startsWith("有效期："));

		ClassifyDetailActivity classify = open(ClassifyDetailActivity.class, new Intent().putExtra("category_id", 11));
		ListView goods = classify.findViewById(R.id.goods_listview);
		waitFor(() -> goods.getAdapter().getCount() > 0);
		assertEquals("薯片", texts(goods.getAdapter().getView(0, null, goods)));

		// The saved row goes into the local BusinessCache, and the goods list screen shows it
		// without Backend.
		new BusinessCache(RuntimeEnvironment.getApplication()).saveGoods(
				new GoodsBean("扫过的饼干", "零食", "5", "3", "5", "", "", "", "1700000000", 0));
		ListView local = open(GoodsListActivity.class, new Intent()).findViewById(R.id.goods_listview);
		assertEquals("扫过的饼干", texts(local.getAdapter().getView(0, null, local)));
		GoodsBean drinks = new GoodsBean("饮料");
		drinks.addItem("可乐");
		drinks.addItem("雪碧");
		// The adapter flattens a group bean into its title at position 0 followed by its items, so
		// position 2 is the second item.
		GoodsListAdapter grouped = new GoodsListAdapter(local.getContext(), java.util.Arrays.asList(drinks));
		assertEquals("饮料", texts(grouped.getView(0, null, local)));
		assertEquals("雪碧", texts(grouped.getView(2, null, local)));
		assertEquals("设置推广金额", text(open(PromoteActivity.class, new Intent()), R.id.topbar_title_TextView));
	}

	@Test
	public void refusalsAreShown() throws Exception {
		owner("1");
		AddGoodDetailActivity form = open(AddGoodDetailActivity.class, new Intent());
		form.findViewById(R.id.common_right_textview).performClick();
		// An empty name is refused at once, before any backend call.
		assertEquals("商品名称不能为空哦", ShadowToast.getTextOfLatestToast());
		type(form, R.id.name_EditText, "没价格的商品");
		form.findViewById(R.id.common_right_textview).performClick();
		waitForToast("请填写正确的价格");
		// Without a price nothing is stored under that name.
		assertNull(Backend.find("goods", "goods_name", "没价格的商品"));

		AddVoucherActivity voucher = open(AddVoucherActivity.class, new Intent());
		voucher.findViewById(R.id.title_bar_right_layout).performClick();
		// An empty voucher title is reported as the field's error, not as a toast.
		assertEquals("标题不能为空", ((TextView) voucher.findViewById(R.id.input_voucher_textview)).getError().toString());
		type(voucher, R.id.input_voucher_textview, "倒序券");
		type(voucher, R.id.coupon_values_et, "5");
		type(voucher, R.id.coupon_price_et, "4");
		voucher.findViewById(R.id.limit_time_cb).performClick();
		pickDate(voucher, R.id.start_time_tv, 2030, 5, 1);
		// The end pick falls before the start pick, so saving must be refused and the form kept
		// open.
		pickDate(voucher, R.id.end_time_tv, 2030, 0, 1);
		voucher.findViewById(R.id.title_bar_right_layout).performClick();
		waitForToast("结束日期不能早于开始日期");
		assertFalse(voucher.isFinishing());

		MoreAddActivity more = open(MoreAddActivity.class, new Intent());
		more.findViewById(R.id.title_bar_right_layout).performClick();
		// Saving a batch without a category is refused.
		waitForToast("请选择商品分类");

		ListView picked = open(GoodsClassifyActivity.class, new Intent()).findViewById(R.id.goodsClassify_listview);
		waitFor(() -> picked.getAdapter().getCount() > 0);
		AddOrDelGoodActivity edit = open(AddOrDelGoodActivity.class, new Intent());
		ListView categories = edit.findViewById(R.id.goodsClassify_edit_listview);
		View drinks = categories.getAdapter().getView(0, null, categories);
		assertEquals("饮料", texts(drinks));
		drinks.findViewById(R.id.item_cb).performClick();
		// A category that still holds goods cannot be deleted, and its Backend row keeps its
		// title.
		waitForToast("该分类下还有商品，不能删除");
		assertEquals("饮料", Backend.find("goods_categories", "gcategory_id", "10").get("title"));
		edit.findViewById(R.id.title_bar_right_layout).performClick();
		// Saving the editor with no new names is refused and keeps the screen open.
		waitForToast("请输入分类名称");
		assertFalse(edit.isFinishing());
	}
}
