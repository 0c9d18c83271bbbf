/*
 * Exercises the order screens against the in-process Backend tables with Robolectric. The screens
 * covered are list paging, search, filtering, the detail and pending-order screens, ticket checks
 * by keypad and by a generated QR camera frame, payment, deletion, review requests, printing, the
 * order record, contacting the buyer and store promotion. A screen that starts another is checked
 * through nextStarted. The test then starts that screen itself, drives it until it finishes, and
 * hands its result back with answer. Replies arrive asynchronously, so every check after an action
 * polls with waitFor. Tests share the mutable Backend rows, the store chosen in signInStore1, and
 * the static sinks Printer.PRINTED_LINES and WXAPIFactory.SENT_REQUESTS. Tests that read a sink
 * count only entries added after a mark they take first.
 */
package com.dornelio.fasttao.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.CaptureActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.android.fasttao.TabOrderActivity;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.bean.OrderBean;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.customer.CustomerDetailActivity;
import com.dornelio.fasttao.ui.message.ChatActivity;
import com.dornelio.fasttao.ui.message.ContactlistActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.zenvavan.pos.sdk.Printer;

/** The order tab's jobs against the backend replacement (seed: stubs/seed/order.json, store 1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class OrderJobsTest extends BackendTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in as the owner of stores 1 and 2 and works in store 1, which holds the seeded orders. */
	@Before
	public void signInStore1() {
		// The store's name and QR URL are copied from its Backend row into the settings. Screens
		// that read the current store, such as promotion and the receipt, then show the seeded
		// values.
		signIn("13800000001", "123456");
		Map<String, Object> store = Backend.find("stores", "store_id", "1");
		SettingLoader.setCurrentStoreId(app(), "1");
		SettingLoader.setCurrentStoreName(app(), (String) store.get("store_name"));
		SettingLoader.setCurrentStoreQrUrl(app(), (String) store.get("qrcode_url"));
	}

	/**
	 * findViewById yields null for a missing id, so a wrong id fails here with an exception rather
	 * than an empty string.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts store 1's orders whose order_status equals status; null counts every order. For
	 * example, with orders of status 21, 22 and 21, storeOrders("21") returns 2 and
	 * storeOrders(null) returns 3.
	 */
	private static int storeOrders(String status) {
		int n = 0;
		for (Map<String, Object> o : Backend.filter("orders", "store_id", "1")) {
			n += status == null || status.equals(o.get("order_status")) ? 1 : 0;
		}
		return n;
	}

	private static TabOrderActivity tab() {
		// setup() creates, starts and resumes the tab. The wait ends once the first page is shown,
		// which is 10 rows, or all of the store's orders if there are fewer.
		TabOrderActivity tab = Robolectric.buildActivity(TabOrderActivity.class).setup().get();
		waitFor(() -> rows(tab).size() == Math.min(10, storeOrders(null)));
		return tab;
	}

	/** The list rows as shown: order number, status and buyer. */
	private static List<String> rows(TabOrderActivity tab) {
		ExpandableListView list = tab.findViewById(R.id.order_list_expand);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		// A hidden list yields no rows, so a wait on a row count cannot pass on an adapter the
		// screen is not showing. Children are flattened group by group in display order.
		for (int g = 0; list.getVisibility() == View.VISIBLE && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// A null convertView makes the adapter build a fresh row each time, so the text
				// read here comes only from the bound data.
				View row = a.getChildView(g, c, false, null, list);
				rows.add(text(row, R.id.order_number_tv) + " " + text(row, R.id.order_trade_state_tv) + " "
						+ text(row, R.id.order_user_name));
			}
		}
		return rows;
	}

	/** Scrolls to the list's end if dy is up, then drags a finger by dy: down pulls the header, up the footer. */
	private static void drag(ViewGroup view, int dy) {
		// The pull container's second child is expected to be the ListView; any other layout fails
		// at this cast.
		ListView list = (ListView) view.getChildAt(1);
		// Jumps to the last item for an upward drag and the first for a downward one, so the drag
		// starts at the edge that reveals the footer or header.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
		long t = SystemClock.uptimeMillis();
		// For dy = -600 the finger positions are 800, 650, 500 and 200. That gives DOWN at 800,
		// MOVE events at 650, 500 and 200, and UP at 200, because index 4 is clamped to the last
		// position. Events are 20 ms apart.
		int[] ys = { 800, 800 + dy / 4, 800 + dy / 2, 800 + dy };
		for (int i = 0; i < 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[Math.min(i, 3)], 0));
		}
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * ticket may be null, and the detail screen then behaves as if no ticket was scanned.
	 */
	private static Intent detailIntent(String orderId, String ticket) {
		return new Intent(app(), OrderDetailActivity.class).putExtra("order_id", orderId).putExtra("ticket", ticket);
	}

	/** The first item of a list (a ListView's header view). */
	private static View header(ListView list) {
		// Position 0 of the adapter is read as the header, so this holds only for lists that put a
		// header first.
		return list.getAdapter().getView(0, null, list);
	}

	private static OrderDetailActivity detail(String orderId, String ticket) {
		OrderDetailActivity detail = start(OrderDetailActivity.class, detailIntent(orderId, ticket));
		// The order number is filled only once the backend reply has been bound, so this marks the
		// end of loading.
		waitFor(() -> text(top(detail), R.id.order_num_tv).length() > 0);
		return detail;
	}

	private static View top(OrderDetailActivity detail) {
		return header(detail.findViewById(R.id.order_detail_list));
	}

	/** Types on the keypad of ConfirmMoneyActivity ('x' deletes). */
	private static void keys(Activity screen, int gridId, String keys) {
		AdapterView<?> grid = screen.findViewById(gridId);
		for (char key : keys.toCharArray()) {
			// Maps each character to its keypad cell: '1' to '9' go to 0 to 8, '.' to 9, '0' to 10
			// and 'x' to 11.
			int at = "123456789.0x".indexOf(key);
			grid.performItemClick(grid.getAdapter().getView(at, null, (ViewGroup) grid), at, at);
		}
	}

	/** Picks an item of the list shown by the latest LaBiAlertDialog. */
	private static void pick(int position) {
		// The latest dialog keeps its list as the first child of the frame with id custom.
		FrameLayout custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
		ListView list = (ListView) custom.getChildAt(0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Finishes a started screen with its result and hands the result back to the caller. */
	private static void answer(Activity caller, Intent request, Activity screen) {
		// Requires the started screen to have finished already. Its result code and intent are
		// then delivered to the caller as if the platform had returned them.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Shows a QR code of the text to the scanner's camera, as a preview frame; returns the scanner's result. */
	private static void scan(Activity caller, String text) throws Exception {
		Intent request = nextStarted(caller);
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		// The permission is granted before the scanner starts so that it opens the camera instead
		// of being refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = start(CaptureActivity.class, request);
		assertEquals(View.GONE, capture.findViewById(R.id.common_right_textview).getVisibility()); // no 扫描记录 here
		// The scanner keeps its camera in a private field named camera, which is read by
		// reflection to feed it a frame.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Encoding at the preview size makes the matrix line up pixel for pixel with the frame.
		BitMatrix qr = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame is a full-size luma plane followed by half as many bytes of interleaved
		// chroma; 640x480 gives 307200 + 153600 = 460800 bytes. Chroma set to 128 is neutral, and
		// only the luma plane is then drawn: 0 for dark modules, 255 for light ones.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// The frame goes through the preview callback, and the scanner is expected to decode it,
		// return the text in the code extra and finish.
		shadowOf(camera).invokePreviewCallback(nv21);
		waitFor(capture::isFinishing);
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("code"));
		answer(caller, request, capture);
	}

	/** ODA's pay step: the money screen opened for the ticket, paid with the button; returns the screen. */
	private static void pay(OrderDetailActivity detail, String ticket, int button) {
		// The detail screen must have started the money screen with type type_Pay for this ticket.
		// The amount shown must equal the price extra, and the chosen pay button finishes the
		// screen.
		Intent request = nextStarted(detail);
		assertEquals("type_Pay", request.getStringExtra("type"));
		assertEquals(ticket, request.getStringExtra("ticket"));
		ConfirmMoneyActivity money = start(ConfirmMoneyActivity.class, request);
		assertEquals(request.getStringExtra("price"), text(money, R.id.confirm_money_tv));
		money.findViewById(button).performClick();
		answer(detail, request, money);
	}

	@Test
	public void listGroupsByDayAndPagesUpAndDown() {
		TabOrderActivity tab = tab();
		ExpandableListView list = tab.findViewById(R.id.order_list_expand);
		assertEquals("更早", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.order_list_header_date_tv));
		// The first row belongs to the oldest day group and starts with the seeded order-number
		// prefix.
		assertTrue(rows(tab).get(0).startsWith("订单号 2025010"));
		ViewGroup pull = tab.findViewById(R.id.pullToRefresh);
		// Dragging up past the end loads page 2, giving up to 20 rows.
		drag(pull, -600);
		waitFor(() -> rows(tab).size() == Math.min(20, storeOrders(null)));
		// a closed order's row, recycled for a new order, loses the closed icon and red text
		ExpandableListAdapter a = list.getExpandableListAdapter();
		View closed = null;
		int[] fresh = null;
		// Keeps the last row of a status-23 order as a view and the position of the last status-10
		// order. Both must be among the loaded rows, or fresh stays null and the recycling check
		// fails.
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				String status = ((OrderBean) a.getChild(g, c)).order_status;
				closed = "23".equals(status) ? a.getChildView(g, c, false, null, list) : closed;
				fresh = "10".equals(status) ? new int[] { g, c } : fresh;
			}
		}
		// Passing the closed order's view as convertView makes the adapter reuse it for the
		// status-10 order.
		View recycled = a.getChildView(fresh[0], fresh[1], false, closed, list);
		assertNull(((ImageView) recycled.findViewById(R.id.order_trade_state_icon_iv)).getDrawable());
		// The recycled row's status colour must equal that of a freshly built row for the same
		// order.
		assertEquals(((TextView) a.getChildView(fresh[0], fresh[1], false, null, list).findViewById(R.id.order_trade_state_tv)).getCurrentTextColor(),
				((TextView) recycled.findViewById(R.id.order_trade_state_tv)).getCurrentTextColor());
		drag(pull, -600); // past the end: the list stays, the page goes back
		waitFor(() -> "暂无数据".equals(toast()));
		// The full count is still shown after the failed page, which also implies store 1 has at
		// most 20 orders.
		assertEquals(storeOrders(null), rows(tab).size());
		assertEquals(View.GONE, tab.findViewById(R.id.empter_layout).getVisibility());
		// Pulling down reloads from page 1, so only the first 10 rows remain.
		drag(pull, 600);
		waitFor(() -> rows(tab).size() == 10);
	}

	@Test
	public void searchByKeyThenClear() {
		TabOrderActivity tab = tab();
		drag(tab.findViewById(R.id.pullToRefresh), -600); // on page 2, a search starts again at page 1
		waitFor(() -> rows(tab).size() > 10);
		// The search runs on Enter, which starts over at page 1 even though page 2 was loaded.
		type(tab, R.id.key_input, "孙女士");
		tab.findViewById(R.id.key_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(tab).size() < 10);
		// Every order of buyer 203 must be a store 1 order shown on one page, since the count is
		// compared with the whole table.
		assertEquals(Backend.filter("orders", "buyer_id", "203").size(), rows(tab).size());
		for (String row : rows(tab)) {
			assertTrue(row, row.endsWith("孙女士"));
		}
		// Clearing the key returns to the unfiltered first page.
		tab.findViewById(R.id.btn_clear).performClick();
		waitFor(() -> rows(tab).size() == 10);
	}

	@Test
	public void filterScreenListsStatusesAndFilters() {
		TabOrderActivity tab = tab();
		tab.findViewById(R.id.title_bar_left_layout).performClick();
		Intent request = nextStarted(tab);
		OrderFilterActivity filter = start(OrderFilterActivity.class, request);
		ListView list = filter.findViewById(R.id.listView);
		// Waits for the six filter entries to load, with the all-orders entry at position 0
		// preselected.
		waitFor(() -> list.getAdapter().getCount() == 6);
		View all = list.getAdapter().getView(0, null, list);
		assertEquals("全部", text(all, R.id.add_men_num_tv));
		assertEquals(View.VISIBLE, all.findViewById(R.id.add_men_checked_tv).getVisibility());
		View toConsume = list.getAdapter().getView(3, null, list);
		assertEquals("等待消费", text(toConsume, R.id.add_men_num_tv));
		// Choosing an entry finishes the filter screen with the choice as its result.
		toConsume.performClick();
		answer(tab, request, filter);
		// The 等待消费 entry corresponds to order_status 21 in the seed.
		waitFor(() -> rows(tab).size() == storeOrders("21"));
		for (String row : rows(tab)) {
			assertTrue(row, row.contains(" 等待消费 "));
		}
	}

	@Test
	public void scanTicketAtTheTillOpensTheOrder() throws Exception {
		TabOrderActivity tab = tab();
		// The right title-bar button opens the scanner for a ticket at the till.
		tab.findViewById(R.id.title_bar_right_layout).performClick();
		scan(tab, "80000015");
		Intent open = nextStarted(tab);
		// The tab resolves the scanned ticket to its order and passes both on to the detail
		// screen.
		assertEquals("5015", open.getStringExtra("order_id"));
		assertEquals("80000015", open.getStringExtra("ticket"));
		OrderDetailActivity detail = detail("5015", "80000015");
		// With a ticket, the confirm button offers 确认消费; without one it offers the scan and hand
		// checks shown in the next test.
		assertEquals("确认消费", text(detail, R.id.confirm));
	}

	@Test
	public void detailShowsBuyerGoodsTotalsClerkAndStatusButtons() {
		OrderDetailActivity done = detail("5009", null);
		View top = top(done);
		assertEquals("订单号 ： 20250105009", text(top, R.id.order_num_tv));
		assertEquals("已完成", text(top, R.id.order_status_tv));
		assertEquals("孙女士", text(top, R.id.username_tv));
		assertEquals("13900000203", text(top, R.id.phone_num_tv));
		assertEquals("淮海路120号", text(top, R.id.address_tv));
		assertEquals("王老板", text(top, R.id.service_people_tv)); // clerk 31 is user 1
		assertEquals("到店消费", text(top, R.id.sell_type));
		assertEquals("10.00", text(top, R.id.order_total_price_txt_tv));
		ListView goods = done.findViewById(R.id.order_detail_list);
		// The count of 2 includes the header at position 0, so the single goods row is at position
		// 1.
		assertEquals(2, goods.getAdapter().getCount());
		// The goods row shows unit price, then X, then quantity.
		assertEquals("￥2.00X5", text(goods.getAdapter().getView(1, null, goods), R.id.order_price_tv));
		assertEquals("邀请买家进行点评，让口碑赢得口碑", text(done, R.id.confirm));
		OrderDetailActivity toConsume = detail("5015", null);
		assertEquals("", text(top(toConsume), R.id.service_people_tv)); // no clerk: not the buyer
		assertEquals("扫码验证快淘券", text(toConsume, R.id.confirm));
		assertEquals("手工验证快淘券", text(toConsume, R.id.cancel));
		OrderDetailActivity closed = detail("5013", null);
		assertEquals("已关闭", text(top(closed), R.id.order_status_tv));
		assertEquals("删除订单", text(closed, R.id.confirm));
		// A closed order offers only deletion; the second button is hidden.
		assertEquals(View.GONE, closed.findViewById(R.id.cancel).getVisibility());
	}

	@Test
	public void wholeAmountsShowOnBothDetailScreens() {
		// The screens are expected to read these puts directly from the shared rows. The finally
		// block puts back the seed amounts so later tests see them unchanged.
		Map<String, Object> closed = Backend.find("orders", "order_id", "5013"), fresh = Backend.find("orders", "order_id", "5001");
		closed.put("order_amount", "2");
		fresh.put("order_amount", "10");
		try {
			// A whole amount is shown without decimals: "2" and not "2.00".
			assertEquals("2", text(top(detail("5013", null)), R.id.order_total_price_txt_tv));
			WaitOrderDetailActivity wait = start(WaitOrderDetailActivity.class, new Intent(app(), WaitOrderDetailActivity.class).putExtra("order_id", "5001"));
			waitFor(() -> text(wait, R.id.order_total_price_txt_tv).length() > 0);
			assertEquals("10", text(wait, R.id.order_total_price_txt_tv));
		} finally {
			closed.put("order_amount", "2.00");
			fresh.put("order_amount", "10.50");
		}
	}

	@Test
	public void verifyTicketByKeypadAndByScan() throws Exception {
		OrderDetailActivity byHand = detail("5005", null);
		byHand.findViewById(R.id.cancel).performClick();
		Intent request = nextStarted(byHand);
		ConfirmMoneyActivity keypad = start(ConfirmMoneyActivity.class, request);
		// Types 0 8 0 0 0 0 5 5, and the final x deletes the last 5, leaving 08000005 with its
		// leading zero kept.
		keys(keypad, R.id.confirm_key_gv, "080000055x");
		assertEquals("08000005", text(keypad, R.id.confirm_money_tv));
		// The right title text submits the typed ticket.
		keypad.findViewById(R.id.common_right_textview).performClick();
		answer(byHand, request, keypad);
		// The typed ticket is then paid by card.
		pay(byHand, "08000005", R.id.cardpay);
		waitFor(byHand::isFinishing);
		// Paying moves the order to status 22.
		assertEquals("22", Backend.find("orders", "order_id", "5005").get("order_status"));

		OrderDetailActivity byScan = detail("5006", null);
		// Without a ticket, the confirm button opens the scanner first.
		byScan.findViewById(R.id.confirm).performClick();
		scan(byScan, "80000006");
		pay(byScan, "80000006", R.id.alipay);
		waitFor(byScan::isFinishing);
		assertEquals("支付宝", Backend.find("orders", "order_id", "5006").get("charge_type"));
	}

	@Test
	public void collectMoneyWithEachPayButtonAndTheListRefreshes() {
		// The controller is kept so the tab can be paused and resumed at the end.
		ActivityController<TabOrderActivity> tab = Robolectric.buildActivity(TabOrderActivity.class).setup();
		waitFor(() -> rows(tab.get()).size() == Math.min(10, storeOrders(null)));
		// Each case holds an order, its ticket and the charge_type that its button, at the same
		// index in buttons, must record.
		String[][] cases = { { "5004", "80000004", "现金" }, { "5010", "80000010", "刷卡" },
				{ "5011", "80000011", "支付宝" }, { "5012", "80000012", "微信" } };
		int[] buttons = { R.id.carsh, R.id.cardpay, R.id.alipay, R.id.weixinpay };
		for (int i = 0; i < cases.length; i++) {
			OrderDetailActivity detail = detail(cases[i][0], cases[i][1]);
			detail.findViewById(R.id.confirm).performClick();
			pay(detail, cases[i][1], buttons[i]);
			waitFor(detail::isFinishing);
			Map<String, Object> order = Backend.find("orders", "order_id", cases[i][0]);
			assertEquals("22", order.get("order_status"));
			assertEquals(cases[i][2], order.get("charge_type"));
			// The whole order amount is recorded as collected.
			assertEquals(order.get("order_amount"), order.get("charge_money"));
		}
		// Resuming the tab makes it reload, so the paid order must show as 已完成.
		tab.pause().resume();
		waitFor(() -> rows(tab.get()).contains("订单号 20250105004 已完成 赵小姐"));
	}

	@Test
	public void deleteClosedOrderAfterConfirming() {
		OrderDetailActivity detail = detail("5008", null);
		detail.findViewById(R.id.confirm).performClick();
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button confirms the deletion, which removes the Backend row and finishes
		// the screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "操作成功".equals(toast()));
		assertTrue(detail.isFinishing());
		assertNull(Backend.find("orders", "order_id", "5008"));
	}

	@Test
	public void askTheBuyerForAReview() {
		// The review request adds exactly one log entry for the order, so the count is taken
		// before it is sent.
		int logs = Backend.filter("order_logs", "order_id", "5014").size();
		OrderDetailActivity detail = detail("5014", null);
		detail.findViewById(R.id.confirm).performClick();
		waitFor(() -> "操作成功".equals(toast()));
		assertTrue(detail.isFinishing());
		assertEquals(logs + 1, Backend.filter("order_logs", "order_id", "5014").size());
	}

	@Test
	public void printReceipt() {
		OrderDetailActivity detail = detail("5007", null);
		// PRINTED_LINES is static and keeps lines from earlier tests, so only lines added after
		// this mark are checked.
		int before = Printer.PRINTED_LINES.size();
		detail.findViewById(R.id.printerText).performClick();
		// The wait ends once the discount line has been printed.
		waitFor(() -> Printer.PRINTED_LINES.contains("立减2元") && Printer.PRINTED_LINES.size() > before);
		List<String> lines = Printer.PRINTED_LINES.subList(before, Printer.PRINTED_LINES.size());
		Map<String, Object> store = Backend.find("stores", "store_id", "1");
		for (String line : new String[] { (String) store.get("store_name"), "订单编号:20250105007", "交易方式:上门服务",
				"预约店员:周师傅", "1 洗剪吹", "  数量:1 价格：58.00", "总计:62.00", "姓名:陈静",
				"[QR] " + store.get("qrcode_url") }) {
			// Only the presence of each line is checked, not the order the lines come in.
			assertTrue(line, lines.contains(line));
		}
	}

	@Test
	public void pendingOrderEditedAndConfirmed() {
		Intent open = new Intent(app(), WaitOrderDetailActivity.class).putExtra("order_id", "5002");
		WaitOrderDetailActivity wait = start(WaitOrderDetailActivity.class, open);
		ViewGroup rows = wait.findViewById(R.id.order_detail_list);
		// Waits until all three goods rows are built and the total is bound.
		waitFor(() -> rows.getChildCount() == 3 && text(wait, R.id.order_total_price_txt_tv).length() > 0);
		assertEquals("48.50", text(wait, R.id.order_total_price_txt_tv));
		assertEquals("周师傅", text(wait, R.id.service_people_tv));

		wait.findViewById(R.id.order_change_waiter_layout).performClick();
		Intent request = nextStarted(wait);
		// The clerk grid lists three clerks, and the third one is picked.
		ChangeWaiterActivity clerks = start(ChangeWaiterActivity.class, request);
		AdapterView<?> grid = clerks.findViewById(R.id.change_waiter_gv);
		assertEquals(3, grid.getAdapter().getCount());
		grid.getAdapter().getView(2, null, grid).performClick();
		answer(wait, request, clerks);
		assertEquals("吴师傅", text(wait, R.id.service_people_tv));

		// Tapping the first row's spec opens a list dialog, and the second option is chosen.
		rows.getChildAt(0).findViewById(R.id.order_facade_tv).performClick();
		pick(1); // 长发 58.00
		assertEquals("58.0", text(rows.getChildAt(0), R.id.order_facade_tv_3));
		((TextView) rows.getChildAt(1).findViewById(R.id.order_facade_tv_2)).setText("3");
		assertEquals("70.5", text(wait, R.id.order_total_price_txt_tv));
		// Deleting the third row lowers the total from 70.5 to 64.0, so that row was worth 6.5.
		rows.getChildAt(2).findViewById(R.id.order_del_tv).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the removal and the total update run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getChildCount());
		assertEquals("64.0", text(wait, R.id.order_total_price_txt_tv));

		wait.findViewById(R.id.payment_data_ll).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month index is zero-based, so index 5 is shown as 6.
		date.updateDate(2025, 5, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The time dialog opens only after the date is confirmed and the looper has run.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Month, day, hour and minute are not zero-padded, and two spaces separate date and time.
		assertEquals("2025-6-20  9:5", text(wait, R.id.payment_data_tv));
		wait.findViewById(R.id.payment_type_ll).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pick(1);
		assertEquals("在线支付", text(wait, R.id.payment_type_tv));
		wait.findViewById(R.id.sell_type_ll).performClick();
		pick(0);
		assertEquals("上门服务", text(wait, R.id.sell_type));

		// Tapping the total opens the money screen with the current total.
		wait.findViewById(R.id.order_total_price).performClick();
		request = nextStarted(wait);
		ConfirmMoneyActivity money = start(ConfirmMoneyActivity.class, request);
		assertEquals("64.0", text(money, R.id.confirm_money_tv));
		// Three deletes turn 64.0 into 64., then 64, then 6, and the 8 gives 68.
		keys(money, R.id.confirm_key_gv, "xxx8");
		money.findViewById(R.id.common_right_textview).performClick();
		answer(wait, request, money);
		assertEquals("68", text(wait, R.id.order_total_price_txt_tv));

		// Confirming saves every edit made above into the order.
		wait.findViewById(R.id.confirm).performClick();
		waitFor(() -> "操作成功".equals(toast()));
		Map<String, Object> order = Backend.find("orders", "order_id", "5002");
		assertEquals("21", order.get("order_status"));
		// 33 is the clerk picked from the grid.
		assertEquals("33", order.get("employee_id"));
		assertEquals("68.00", order.get("order_amount"));
		assertEquals("2025-6-20  9:5", order.get("payment_time"));
		// The sell type chosen as 上门服务 is stored as door_to_door.
		assertEquals("door_to_door", order.get("payment_type"));
		// Confirming assigns the order an eight-character ticket.
		assertEquals(8, String.valueOf(order.get("ticket")).length());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> goods = (List<Map<String, Object>>) order.get("goods");
		assertEquals(2, goods.size());
		assertEquals(Arrays.asList("长发", "58.00", "2"), Arrays.asList(goods.get(0).get("spec_name"), goods.get(0).get("price"), goods.get(0).get("spec_id")));
		assertEquals("3", goods.get(1).get("count"));
	}

	@Test
	public void orderRecordShowsTheLogByDay() {
		OrderDetailActivity detail = detail("5007", null);
		detail.findViewById(R.id.title_bar_right_layout).performClick();
		OrderRecordActivity record = start(OrderRecordActivity.class, nextStarted(detail));
		ExpandableListView list = record.findViewById(R.id.order_record_list);
		// The header label alone is four characters long, so a longer text means the order number
		// has been filled.
		waitFor(() -> text(header(list), R.id.text_order).length() > 4);
		View top = header(list);
		assertEquals("订单号：20250105007", text(top, R.id.text_order));
		assertEquals("已完成", text(top, R.id.text_status));
		assertEquals("陈静", text(top, R.id.text_user));
		ExpandableListAdapter log = list.getExpandableListAdapter();
		// The log is grouped by day: two groups, the first holding two entries.
		assertEquals(2, log.getGroupCount());
		assertEquals(2, log.getChildrenCount(0));
		assertEquals("买家下单", text(log.getChildView(0, 0, false, null, list), R.id.goods_state_tv));
		assertEquals("确认消费，现金收款62.00元", text(log.getChildView(1, 0, true, null, list), R.id.goods_state_tv));
	}

	@Test
	public void contactTheBuyer() {
		OrderDetailActivity detail = detail("5007", null);
		// The dial icon asks first, and only the dialog's sure button starts the dialer with the
		// buyer's number.
		top(detail).findViewById(R.id.order_detail_dial_iv).performClick();
		Dialog dial = ShadowDialog.getLatestDialog();
		assertEquals("13900000301", text(dial.getWindow().getDecorView(), R.id.dialog_midcontent_tv));
		dial.findViewById(R.id.dialog_sure_tv).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000301", call.getDataString());
		// The chat screen gets the buyer's uid with the kt prefix as its userId.
		top(detail).findViewById(R.id.order_record_msg_iv).performClick();
		Intent chat = nextStarted(detail);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kt301", chat.getStringExtra("userId"));
		top(detail).findViewById(R.id.buyer_icon).performClick();
		Intent customer = nextStarted(detail);
		assertEquals(CustomerDetailActivity.class.getName(), customer.getComponent().getClassName());
		assertEquals("301", customer.getStringExtra("userid"));
		// The vip value in the customers row is parsed, so the intent extra must be an int of the
		// same value.
		int vip = Integer.parseInt(String.valueOf(Backend.filter("customers", "uid", "301").get(0).get("vip")));
		assertEquals(vip, customer.getIntExtra("vip", -1));
		detail.findViewById(R.id.title_bar_right_layout).performClick();
		OrderRecordActivity record = start(OrderRecordActivity.class, nextStarted(detail));
		ExpandableListView list = record.findViewById(R.id.order_record_list);
		waitFor(() -> text(header(list), R.id.text_order).length() > 4);
		// The record screen's avatar must pass vip the same way.
		header(list).findViewById(R.id.img_head).performClick();
		assertEquals(vip, nextStarted(record).getIntExtra("vip", -1)); // an int, as the customer screen reads it
	}

	@Test
	public void promoteTheStore() {
		TabOrderActivity tab = tab();
		tab.findViewById(R.id.order_promote_btn).performClick();
		PromotionActivity promote = start(PromotionActivity.class, nextStarted(tab));
		// The promotion shows the current store's name.
		assertEquals("快淘小店", text(promote, R.id.url_add_textview));
		assertEquals(View.VISIBLE, promote.findViewById(R.id.qrcode_images).getVisibility());
		promote.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the stored QR value on the clipboard and shows a 复制成功 dialog.
		assertEquals(SettingLoader.getCurrentSotreQrImg(app()), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title_tv));
		promote.findViewById(R.id.btn_download).performClick();
		assertEquals("下载成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title_tv));
		ViewGroup share = promote.findViewById(R.id.layout_share);
		entry(share, "快淘").performClick();
		Intent contacts = nextStarted(promote);
		assertEquals(ContactlistActivity.class.getName(), contacts.getComponent().getClassName());
		assertTrue(contacts.getStringExtra("shareValue").contains("快淘小店"));
		// SENT_REQUESTS is static, so only requests after this mark count.
		int sent = WXAPIFactory.SENT_REQUESTS.size();
		entry(share, "微信朋友圈").performClick();
		waitFor(() -> WXAPIFactory.SENT_REQUESTS.size() > sent);
		assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(sent)).scene); // Moments
	}

	/** The clickable share entry whose label is the text. */
	private static View entry(View root, String label) {
		// Searches depth-first and returns the parent of the first TextView with this label, since
		// that parent is the clickable entry. It returns null when nothing matches.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return (View) root.getParent();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = entry(((ViewGroup) root).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void handVerifyAndModifyPriceKeypads() {
		HandVerify hand = start(HandVerify.class, new Intent(app(), HandVerify.class));
		assertEquals("手工验证快淘券", text(hand, R.id.topbar_title_TextView));
		assertEquals("验证", text(hand, R.id.common_right_textview));
		// Both keypads show all twelve cells.
		assertEquals(12, ((AdapterView<?>) hand.findViewById(R.id.hand_verify_key_gv)).getChildCount()); // all four rows show
		hand.findViewById(R.id.title_bar_back_layout).performClick();
		assertTrue(hand.isFinishing());
		ModifyPriceActivity price = start(ModifyPriceActivity.class, new Intent(app(), ModifyPriceActivity.class));
		assertEquals("修改价格", text(price, R.id.topbar_title_TextView));
		assertEquals(12, ((AdapterView<?>) price.findViewById(R.id.modify_key_gv)).getChildCount());
		// Typing a digit on the price keypad shows the toast aaaa.
		keys(price, R.id.modify_key_gv, "5");
		assertEquals("aaaa", toast());
	}

	@Test
	public void wrongTicketsShowTheServersMessage() {
		OrderDetailActivity detail = detail("5015", null);
		detail.findViewById(R.id.cancel).performClick();
		Intent request = nextStarted(detail);
		ConfirmMoneyActivity keypad = start(ConfirmMoneyActivity.class, request);
		// "123" is not a seeded ticket, so the server's message is shown and no payment screen
		// opens.
		keys(keypad, R.id.confirm_key_gv, "123");
		keypad.findViewById(R.id.common_right_textview).performClick();
		answer(detail, request, keypad);
		waitFor(() -> "快淘券不存在".equals(toast()));
		assertNull(shadowOf(detail).getNextStartedActivity());

		TabOrderActivity tab = tab(); // a used ticket at the till: the message, then the order without a ticket
		tab.findViewById(R.id.title_bar_right_layout).performClick();
		// Skips the camera by handing the tab a scanner result directly: code 1 with the ticket in
		// code.
		shadowOf(tab).receiveResult(nextStarted(tab), 1, new Intent().putExtra("code", "80000007"));
		Intent open = nextStarted(tab);
		// The order still opens, with the message shown and no ticket passed.
		assertEquals("该快淘券已使用", toast());
		assertEquals("5007", open.getStringExtra("order_id"));
		assertNull(open.getStringExtra("ticket"));
	}

	@Test
	public void pendingOrderCancelledThenRefusedAndMissingOrder() {
		Intent open = new Intent(app(), WaitOrderDetailActivity.class).putExtra("order_id", "5003");
		WaitOrderDetailActivity first = start(WaitOrderDetailActivity.class, open);
		// Two screens on the same pending order, so the second acts on a state that has already
		// been changed.
		WaitOrderDetailActivity second = start(WaitOrderDetailActivity.class, open);
		waitFor(() -> text(first, R.id.order_num_tv).length() > 0 && text(second, R.id.order_num_tv).length() > 0);
		first.findViewById(R.id.cancel).performClick();
		waitFor(first::isFinishing);
		// Cancelling moves the pending order to status 23.
		assertEquals("23", Backend.find("orders", "order_id", "5003").get("order_status"));
		second.findViewById(R.id.confirm).performClick();
		// The second screen's confirm is refused, so it stays open and the status is unchanged.
		waitFor(() -> "操作失敗".equals(toast()));
		assertFalse(second.isFinishing());
		assertEquals("23", Backend.find("orders", "order_id", "5003").get("order_status"));

		// An order id absent from the Backend leaves the screen without an order: a toast, a
		// hidden confirm button, but the list is still built.
		OrderDetailActivity missing = start(OrderDetailActivity.class, detailIntent("9999", null));
		waitFor(() -> "暂无数据".equals(toast()));
		assertEquals(View.GONE, missing.findViewById(R.id.confirm).getVisibility());
		assertNotNull(missing.findViewById(R.id.order_detail_list));
	}

	@Test
	public void tapsBeforeTheDetailHasLoadedDoNothing() {
		// created and not yet idled: the detail's reply is still to come
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent("5007", null)).create().get();
		// Before the reply arrives, the dial and record taps start nothing, while the message tap
		// still opens a chat with no userId.
		top(detail).findViewById(R.id.order_detail_dial_iv).performClick();
		detail.findViewById(R.id.title_bar_right_layout).performClick();
		top(detail).findViewById(R.id.order_record_msg_iv).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity(); // the first one: no record screen opened
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertNull(chat.getStringExtra("userId"));
		// The test then waits for loading so the screen ends in a settled state.
		waitFor(() -> text(top(detail), R.id.order_num_tv).length() > 0);

		Intent open = new Intent(app(), WaitOrderDetailActivity.class).putExtra("order_id", "5001");
		WaitOrderDetailActivity wait = Robolectric.buildActivity(WaitOrderDetailActivity.class, open).create().get();
		// The same holds on the pending screen: early confirm and cancel change nothing, and order
		// 5001 stays at status 10.
		wait.findViewById(R.id.confirm).performClick();
		wait.findViewById(R.id.cancel).performClick();
		wait.findViewById(R.id.order_record_msg_iv).performClick();
		waitFor(() -> text(wait, R.id.order_num_tv).length() > 0);
		assertEquals("10", Backend.find("orders", "order_id", "5001").get("order_status"));
	}
}
