/*
 * Drives the sign-in, registration, password-reset, agreement, shop-creation and invitation
 * screens under Robolectric against the Backend tables, checking both which activity each step
 * starts and what ends up stored. Each test chains screens by hand: it opens one with open, acts
 * through click and type, takes the Intent that screen started with nextStarted and passes it to
 * the next open, so the order of steps follows the user's path. Backend rows, SettingLoader
 * values, shared preferences, the push alias and the chat login are shared by all tests, so each
 * test sets or clears what it depends on before acting.
 */
package com.dornelio.fasttao.ui.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.bean.InviteBean;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.SharedPreferencesHelper;
import com.dornelio.fasttao.ui.mycard.StoreCategoryActivity;
import com.dornelio.fasttao.ui.store.JoinStoreListActivity;
import com.dornelio.fasttao.utils.CurrentUserBean;
import com.dornelio.fasttao.utils.Utils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The sign-in jobs (the home page and the main tabs have tests of their own) and their branches. */
@RunWith(RobolectricTestRunner.class)
public class PassportJobsTest extends BackendTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views can be found as
		// soon as this returns; every call builds a new instance, so state between screens travels
		// only through the Intent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		// performClick runs the click listener at once on the test thread; an id missing from the
		// current layout makes findViewById return null and fails with NullPointerException.
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		// The cast needs the id to name a TextView or subclass such as EditText or Button,
		// otherwise it throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertScreen(Class<?> expected, Intent intent) {
		// Only the target class name is compared, not extras; an implicit Intent has no component
		// and would throw NullPointerException here.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Signs in to the chat stand-in as the app does for a user; true when the account exists. */
	static boolean chatSignsIn(String uid) throws Exception {
		// The callback may fire on another thread, so the future carries its outcome back to the
		// test thread.
		CompletableFuture<Boolean> done = new CompletableFuture<>();
		// Account name and password come from the uid exactly as in ensureChatAccount: uid "1"
		// gives user "kt1" with the MD5 of "ktpwd1", the user the first test waits for.
		EMChatManager.getInstance().login("kt" + uid, Utils.getMD5("ktpwd" + uid), new EMCallBack() {
			public void onSuccess() { done.complete(true); }
			public void onError(int code, String message) { done.complete(false); }
			public void onProgress(int progress, String status) { }
		});
		// If neither callback fires within five seconds, get throws TimeoutException instead of
		// returning false.
		return done.get(5, TimeUnit.SECONDS);
	}

	/** Gives the user a chat account, as registration does. */
	static void ensureChatAccount(String uid) {
		try {
			// Every exception is swallowed, including the one for an account that already exists,
			// so repeated calls are harmless; nothing confirms the account exists afterwards.
			EMChatManager.getInstance().createAccountOnServer("kt" + uid, Utils.getMD5("ktpwd" + uid));
		} catch (Exception alreadyThere) {
		}
	}

	/** Taps the row of the category list with this title. */
	private static void tapCategory(ListView list, String title) {
		// Each adapter item is cast to GoodsCategoryBean; the first matching title wins, so with
		// duplicate titles the earliest row is tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((GoodsCategoryBean) list.getAdapter().getItem(i)).getTitle())) {
				// No row view is passed, and the listener gets i as both position and id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Failing here keeps a renamed or missing category from leaving the test stuck in later
		// waits.
		throw new AssertionError("no category " + title);
	}

	/**
	 * Depth-first search for a TextView whose text matches exactly; a match without a click
	 * listener yields false from performClick, so the search moves on to later siblings.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop before any
		// child is read.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signInWithStoresOpensTabsAndSetsPushChatAndCheckIn() {
		// The later waits read this same map, so the sign-in's writes must show up in it; removing
		// the address first means only this sign-in can put one back.
		Map<String, Object> owner = Backend.find("users", "uid", "1");
		owner.remove("address");
		ensureChatAccount("1");
		// Logging out and clearing the alias make the later waits pass only if this sign-in sets
		// them again.
		EMChatManager.getInstance().logout();
		JPushInterface.alias = null;
		// Preset so the final check proves that saving the located address cleared no other
		// preference.
		SharedPreferencesHelper.getEditor().putString("check_goods_name", "饮料").commit(); // the store category picked last time

		Intent next = signIn("13800000001", "123456");
		assertScreen(MainTabActivity.class, next);
		// -1 is returned when the extra is missing, so that case fails too.
		assertEquals(0, next.getIntExtra("defaultView", -1));
		Context app = RuntimeEnvironment.getApplication();
		String lastStore = "1"; // the sign-in makes the last store listed current: stores are listed newest first, so his oldest
		assertEquals(lastStore, SettingLoader.getCurrentStoreId(app));
		assertEquals(Backend.find("stores", "store_id", lastStore).get("store_name"), SettingLoader.getCurrentStoreName(app));
		// Push alias, chat login and location are set after the Intent is started, so they are
		// polled with waitFor instead of asserted at once.
		waitFor(() -> "1".equals(JPushInterface.alias));
		waitFor(() -> "kt1".equals(EMChatManager.getInstance().getCurrentUser()));
		waitFor(() -> "上海市黄浦区人民大道200号".equals(owner.get("address")));
		assertEquals("31.2304", owner.get("latitude"));
		// keeping the located address loses no other preference; the password is kept only as a hash
		assertEquals("饮料", SharedPreferencesHelper.getSharedPreferences().getString("check_goods_name", ""));
		// Every value in the "settings" preferences file is scanned for the plain password.
		assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll().containsValue("123456"));
	}

	@Test
	public void registerWithSmsCodeCreatesUserAndChatAccount() throws Exception {
		String phone = "13800000090";
		// Opened with no Intent, RegisterActivity shows its registration title.
		RegisterActivity register = open(RegisterActivity.class, null);
		assertEquals("注册快淘", text(register, R.id.topbar_title_TextView));
		type(register, R.id.register_tel_textview, phone);
		click(register, R.id.register_btn);
		Intent verify = nextStarted(register);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// The code is read from the backend's sms table keyed by phone, since no real message is
		// received.
		String code = (String) Backend.map("sms").get(phone);
		assertTrue(code.matches("\\d{6}"));

		VerificationCodeActivity verification = open(VerificationCodeActivity.class, verify);
		assertEquals(phone, text(verification, R.id.sended_tel_tv));
		type(verification, R.id.login_edittext, code);
		click(verification, R.id.submit_btn);
		SetPWActivity setPassword = open(SetPWActivity.class, nextStarted(verification));
		type(setPassword, R.id.setpa_edittext, "654321");
		click(setPassword, R.id.finish_btn);

		Intent next = nextStarted(setPassword);
		assertScreen(SetStoreActivity.class, next);
		// The default is true, so a missing extra fails; after registration the store setup cannot
		// be skipped.
		assertFalse(next.getBooleanExtra("canSkip", true));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> user = Backend.find("users", "login", phone);
		assertEquals("654321", user.get("password"));
		assertEquals(user.get("uid"), SettingLoader.getUserId(setPassword));
		assertEquals(user.get("uid"), CurrentUserBean.getInstance().userID); // feedback sends it
		// The chat account may be created after the screen moves on, so signing in is polled until
		// it succeeds.
		waitFor(() -> chatSignsIn((String) user.get("uid")));
	}

	@Test
	public void resetPasswordByCodeThenSignInWithIt() {
		String phone = "13800000008";
		LoginActivity login = open(LoginActivity.class, null);
		// The reset link opens RegisterActivity again, with a different title that proves it is in
		// reset mode.
		click(login, R.id.find_pw_textview);
		RegisterActivity find = open(RegisterActivity.class, nextStarted(login));
		assertEquals("找回密码", text(find, R.id.topbar_title_TextView));
		type(find, R.id.register_tel_textview, phone);
		click(find, R.id.register_btn);
		VerificationCodeActivity verification = open(VerificationCodeActivity.class, nextStarted(find));
		type(verification, R.id.login_edittext, (String) Backend.map("sms").get(phone));
		click(verification, R.id.submit_btn);
		SetPWActivity setPassword = open(SetPWActivity.class, nextStarted(verification));
		type(setPassword, R.id.setpa_edittext, "888888");
		click(setPassword, R.id.finish_btn);

		Intent back = nextStarted(setPassword);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("888888", Backend.find("users", "login", phone).get("password"));
		// The login screen is opened with the Intent SetPWActivity started, which must bring the
		// phone along prefilled.
		LoginActivity again = open(LoginActivity.class, back);
		assertEquals(phone, text(again, R.id.user_phone_edittext));
		type(again, R.id.password_edittext, "888888");
		click(again, R.id.login_btn);
		// This user owns no store, so a successful sign-in leads to store setup.
		assertScreen(SetStoreActivity.class, nextStarted(again));
	}

	@Test
	public void agreementPagesLoadTheServedPages() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, null);
		// The three arrays are index-aligned: link, screen it opens, and title expected both in
		// the top bar and in the served page.
		int[] links = { R.id.fasttaoAgreement_tv, R.id.businessAgreement_tv };
		Class<?>[] screens = { RegAgreementActivity.class, BusinessAgreementActivity.class };
		String[] titles = { "快淘注册使用协议", "禁售商品管理" };
		for (int i = 0; i < 2; i++) {
			click(register, links[i]);
			Intent intent = nextStarted(register);
			assertScreen(screens[i], intent);
			Activity page = open(screens[i].asSubclass(Activity.class), intent);
			assertEquals(titles[i], text(page, R.id.topbar_title_TextView));
			// The WebView's last loaded URL is fetched directly, so the served page must be
			// reachable from the test and contain the same title.
			String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(titles[i]));
			}
		}
	}

	@Test
	public void createShopWithLogoAndCategoryOpensTabs() throws Exception {
		String phone = "13800000007";
		Intent next = signIn(phone, "123456");
		// A user with no store is sent to store setup.
		assertScreen(SetStoreActivity.class, next);
		// no chat account yet: the sign-in makes one, and the phone stays remembered
		waitFor(() -> ShadowToast.showedToast("注册成功"));
		assertEquals(phone, FastTaoApplication.getInstance().getUserName());

		SetStoreActivity setStore = open(SetStoreActivity.class, next);
		// A hidden right-hand button means store setup offers no skip.
		assertEquals(View.GONE, setStore.findViewById(R.id.common_right_textview).getVisibility());
		click(setStore, R.id.store_logo_imageview);
		// The dialog's option is found by its text, since the test knows no id for it.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
		pickPicture(setStore, Color.BLUE);
		// The dialog current after the picture is picked is taken as the upload progress; waiting
		// for it to close makes the logo id available before saving.
		Dialog uploading = ShadowDialog.getLatestDialog();
		waitFor(() -> !uploading.isShowing());

		type(setStore, R.id.store_name_textview, "周记小馆");
		click(setStore, R.id.store_classify_textview);
		Intent pick = nextStarted(setStore);
		StoreCategoryActivity categories = open(StoreCategoryActivity.class, pick);
		ListView list = (ListView) categories.findViewById(R.id.goodsClassify_listview);
		// The list is filled in the background: three top-level rows first, then two children
		// after a parent is tapped.
		waitFor(() -> list.getAdapter().getCount() == 3);
		tapCategory(list, "餐饮");
		waitFor(() -> list.getAdapter().getCount() == 2);
		tapCategory(list, "快餐");
		// Tapping a leaf finishes the picker with a result, but Robolectric does not hand results
		// back, so the next line passes them to setStore by hand.
		assertTrue(categories.isFinishing());
		shadowOf(setStore).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		assertEquals("快餐", text(setStore, R.id.store_classify_textview));

		type(setStore, R.id.store_bank_edittext, "6222000011112222");
		type(setStore, R.id.identity_card_editText, "310101199001011234");
		click(setStore, R.id.btn_consume);
		// Both service toggles are set; btn_visit also reveals the price field filled below.
		click(setStore, R.id.btn_visit);
		assertEquals(View.VISIBLE, setStore.findViewById(R.id.send_price_layout).getVisibility());
		type(setStore, R.id.basic_price_et, "30");
		click(setStore, R.id.finish_btn);

		Intent tabs = nextStarted(setStore);
		assertScreen(MainTabActivity.class, tabs);
		assertTrue(ShadowToast.showedToast("创建成功"));
		Map<String, Object> store = Backend.find("stores", "login", phone);
		assertEquals("周记小馆", store.get("store_name"));
		// The stored id must belong to the child picked, not to its parent.
		assertEquals("102", store.get("category_id"));
		assertEquals("快餐", store.get("category_name"));
		assertEquals("6222000011112222", store.get("owner_card"));
		assertEquals("310101199001011234", store.get("owner_id"));
		assertEquals("1", store.get("allow_to_the_shop"));
		assertEquals("1", store.get("allow_door_to_door_service"));
		assertEquals("30", store.get("door_to_door_service_limit"));
		// The logo id keys the uploads table, whose bytes must be non-empty for the picked
		// picture.
		assertTrue(((byte[]) Backend.map("uploads").get(store.get("store_logo_id"))).length > 0);
		assertEquals(store.get("store_id"), SettingLoader.getCurrentStoreId(setStore));
	}

	@Test
	public void acceptOrRefuseAnInvitationFromSignIn() {
		String[] phones = { "13800000005", "13800000006" };
		String[] codes = { "INV4005", "INV4006" };
		// Pass 0 accepts the invitation and pass 1 refuses it; each phone has one pending
		// invitation whose employee row is found by its code.
		for (int i = 0; i < 2; i++) {
			Intent next = signIn(phones[i], "123456");
			assertScreen(JoinStoreListActivity.class, next);
			@SuppressWarnings("unchecked")
			List<InviteBean> invites = (ArrayList<InviteBean>) next.getSerializableExtra("invite");
			assertEquals(1, invites.size());
			JoinStoreListActivity join = open(JoinStoreListActivity.class, next);
			ListView list = (ListView) join.findViewById(R.id.goods_listview);
			// The row is built straight from the adapter, so no layout pass is needed before
			// reading or clicking it.
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("赵记面馆", ((TextView) row.findViewById(R.id.goodname_textView)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.content_textView)).getText().toString().startsWith("赵店长邀请您加入赵记面馆"));
			row.findViewById(i == 0 ? R.id.confirmBtn : R.id.cancelBtn).performClick();

			Intent after = nextStarted(join);
			Map<String, Object> member = Backend.find("employees", "invite_code", codes[i]);
			if (i == 0) {
				assertScreen(MainTabActivity.class, after);
				assertEquals("已加入门店", ShadowToast.getTextOfLatestToast());
				assertEquals("1", member.get("status"));
				// Accepting makes the inviting store current.
				assertEquals("4", SettingLoader.getCurrentStoreId(join));
			} else {
				assertScreen(SetStoreActivity.class, after);
				assertEquals("已拒绝邀请", ShadowToast.getTextOfLatestToast());
				assertEquals("-1", member.get("status"));
			}
			// Both accepting and refusing close the invitation list.
			assertTrue(join.isFinishing());
		}
	}

	@Test
	public void signInRefusals_emptyFieldsWrongPasswordAndNoNetwork() {
		LoginActivity login = open(LoginActivity.class, null);
		// With both fields empty only the phone error is asserted; the password error is checked
		// once the phone is filled.
		type(login, R.id.user_phone_edittext, "");
		type(login, R.id.password_edittext, "");
		click(login, R.id.login_btn);
		assertEquals("请填写手机号码哦", ((EditText) login.findViewById(R.id.user_phone_edittext)).getError().toString());
		type(login, R.id.user_phone_edittext, "13800000001");
		click(login, R.id.login_btn);
		assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.password_edittext)).getError().toString());

		type(login, R.id.password_edittext, "wrong-password");
		click(login, R.id.login_btn);
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused sign-in starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi are both marked disconnected; the check happens before any request, so
		// the toast is read at once without waiting.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		click(login, R.id.login_btn);
		assertEquals("您的手机没有联网，请联网后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationRefusals_registeredPhoneAndWrongSmsCode() {
		RegisterActivity register = open(RegisterActivity.class, null);
		type(register, R.id.register_tel_textview, "13800000001");
		click(register, R.id.register_btn);
		// A phone that is already registered is refused and stays on this screen.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());

		String phone = "13800000091";
		type(register, R.id.register_tel_textview, phone);
		click(register, R.id.register_btn);
		VerificationCodeActivity verification = open(VerificationCodeActivity.class, nextStarted(register));
		String code = (String) Backend.map("sms").get(phone);
		// Chooses a code certain to differ from the one sent, whatever digits it holds.
		type(verification, R.id.login_edittext, code.equals("000000") ? "111111" : "000000");
		click(verification, R.id.submit_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(verification).getNextStartedActivity());
		// A wrong code creates no user for the phone.
		assertNull(Backend.find("users", "login", phone));
	}
}
