/*
 * Drives the settings, account, guide, about, feedback, update and logout flows end to end by
 * starting real activities under Robolectric, clicking their views and checking what they show,
 * what they start and what the Backend tables hold afterwards. The small helpers at the top open
 * screens, read text views and follow the intents that clicks start. Sign-in, typing, waiting and
 * intent following come from BackendTest, and each test signs in first when the flow needs a user.
 * Screens that start each other are chained by passing the captured intent into the next build,
 * and results are handed back with receiveResult.
 */
package com.dornelio.fasttao.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.dornelio.android.fasttao.FastTaoApplication;
import com.dornelio.android.fasttao.HomePageActivity;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.BackendTest;
import com.dornelio.fasttao.backend.Backend;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.mycard.MyDataActivity;
import com.dornelio.fasttao.ui.passport.LoginActivity;
import com.dornelio.fasttao.utils.UserManager;
import com.dornelio.fasttao.utils.Utils;
import com.easemob.chat.EMChatManager;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Settings jobs, driven through the screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends BackendTest {

	/**
	 * Runs the full setup lifecycle on the intent that an earlier screen captured, so the new
	 * screen sees exactly the extras its caller put in.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Builds the screen with Robolectric's default intent, which carries no extras, for screens
	 * that need none.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Fails with a ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so an earlier matching toast that has been replaced does
	 * not satisfy the wait. Calling equals on the expected text means a null latest toast simply
	 * reads as not yet shown.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Each call pops one recorded start, so calling it row after row pairs every row with the
	 * intent its own click produced.
	 */
	private static String opened(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hubOpensEachRow() {
		FastTaoSetActivity set = open(FastTaoSetActivity.class);
		assertEquals("设置", text(set, R.id.topbar_title_TextView));
		assertEquals(AccountSettingActivity.class.getName(), opened(set, R.id.set_account_layout));
		assertEquals(NotificationSettingActivity.class.getName(), opened(set, R.id.set_notifi_layout));
		assertEquals(GuideActivity.class.getName(), opened(set, R.id.set_welcome_layout));
		assertEquals(GuideActivity.class.getName(), opened(set, R.id.set_function_layout));
		assertEquals(UsAboutActivity.class.getName(), opened(set, R.id.set_about_layout));
		assertEquals(FeedbackActivity.class.getName(), opened(set, R.id.set_feedback_layout));
		AccountSettingActivity account = open(AccountSettingActivity.class);
		assertEquals(PhoneBindActivity.class.getName(), opened(account, R.id.layout_phone));
		assertEquals(PwdSetActivity.class.getName(), opened(account, R.id.layout_pwd));
		// With activity checking on, a start whose intent resolves to no activity throws instead
		// of being recorded, which sends the rate row into its no-market branch and its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app store on this device
		set.findViewById(R.id.set_score_layout).performClick();
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneChangeInThreeStepsShowsAndSignsInWithTheNewNumber() {
		signIn("13900000600", "123456");
		// The controller is kept so that the bind screen can be paused and resumed later and made
		// to show the changed number.
		ActivityController<PhoneBindActivity> bindScreen = Robolectric.buildActivity(PhoneBindActivity.class).setup();
		PhoneBindActivity bind = bindScreen.get();
		assertEquals("13900000600", text(bind, R.id.text_phone));
		bind.findViewById(R.id.btn_change).performClick();
		// Step one is built from the intent that the change button started, so it receives
		// whatever extras the bind screen attached.
		PhoneChangeActivity one = open(PhoneChangeActivity.class, shadowOf(bind).getNextStartedActivity());
		type(one, R.id.edit_pwd, "123456");
		one.findViewById(R.id.title_bar_right_layout).performClick();
		Intent toTwo = shadowOf(one).getNextStartedActivity();
		PhoneChangeTwoActivity two = open(PhoneChangeTwoActivity.class, toTwo);
		type(two, R.id.edit_phone, "13900000699");
		two.findViewById(R.id.title_bar_right_layout).performClick();
		Intent toThree = nextStarted(two);
		PhoneChangeThreeActivity three = open(PhoneChangeThreeActivity.class, toThree);
		// The expected code is read back from the "sms" map that Backend fills for the new number,
		// so the test never hard-codes it.
		type(three, R.id.edit_auth, (String) Backend.map("sms").get("13900000699"));
		three.findViewById(R.id.title_bar_right_layout).performClick();
		waitForToast("修改成功");
		assertTrue(three.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(three).getResultCode());
		// Robolectric does not carry a finished screen's result to its caller by itself, so the
		// results are delivered by hand from the last step back to the first, and each earlier
		// step is expected to finish on RESULT_OK.
		shadowOf(two).receiveResult(toThree, Activity.RESULT_OK, null);
		shadowOf(one).receiveResult(toTwo, Activity.RESULT_OK, null);
		assertTrue(two.isFinishing() && one.isFinishing());
		bindScreen.pause().resume();
		assertEquals("13900000699", text(bind, R.id.text_phone));
		// The new login has to be written to both the users row and the stores row of the same
		// account, or signing in and the store screens would disagree.
		assertEquals("13900000699", Backend.find("users", "uid", "600").get("login"));
		assertEquals("13900000699", Backend.find("stores", "store_id", "600").get("login"));
		MyDataActivity mine = open(MyDataActivity.class);
		waitFor(() -> "13900000699".equals(text(mine, R.id.account_text)));
		assertEquals("13900000699", text(mine, R.id.myuser_phone_num_tv));
		// Signing in with the new number and the old password reaching the main tab shows that
		// only the login changed.
		assertEquals(MainTabActivity.class.getName(), signIn("13900000699", "123456").getComponent().getClassName());
	}

	@Test
	public void passwordChangeSignsInWithTheNewOneOnlyAndPhoneChangeAcceptsIt() {
		signIn("13900000601", "123456");
		PwdSetActivity pwd = open(PwdSetActivity.class);
		assertEquals("修改密码", text(pwd, R.id.topbar_title_TextView));
		type(pwd, R.id.edit_pwd, "123456");
		type(pwd, R.id.edit_new_pwd, "654321");
		pwd.findViewById(R.id.title_bar_right_layout).performClick();
		waitForToast("修改成功");
		assertTrue(pwd.isFinishing());
		// The stored password is compared as typed, so the change reached the users row.
		assertEquals("654321", Backend.find("users", "uid", "601").get("password"));
		// Step one of the phone change accepting the new password shows that its check reads the
		// updated value and not the one from sign-in.
		PhoneChangeActivity one = open(PhoneChangeActivity.class);
		type(one, R.id.edit_pwd, "654321");
		one.findViewById(R.id.title_bar_right_layout).performClick();
		assertEquals(PhoneChangeTwoActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainTabActivity.class.getName(), signIn("13900000601", "654321").getComponent().getClassName());
		// The old password is tried through the login screen itself, where a refusal shows only as
		// a toast.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.user_phone_edittext, "13900000601");
		type(login, R.id.password_edittext, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("手机号或密码错误");
	}

	@Test
	public void notificationSettingsOpenAndGoBack() {
		NotificationSettingActivity notifi = open(NotificationSettingActivity.class);
		assertEquals("通知设置", text(notifi, R.id.topbar_title_TextView));
		notifi.findViewById(R.id.title_bar_back_layout).performClick();
		assertTrue(notifi.isFinishing());
	}

	@Test
	public void rateSendsTheMarketIntent() {
		// Activity checking is off here, so the market intent is recorded even though nothing
		// could handle it, and its action and data can be read.
		FastTaoSetActivity set = open(FastTaoSetActivity.class);
		set.findViewById(R.id.set_score_layout).performClick();
		Intent market = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.doit.ehui.activities", market.getDataString());
	}

	@Test
	public void guidePagesThroughAndItsStartButtonLeaves() {
		GuideActivity guide = open(GuideActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());
		// Jumping without smooth scrolling lands on each page at once; ending on the last page
		// keeps that page attached to the pager, where findViewById can reach the start button.
		for (int i = 1; i < 4; i++) {
			pages.setCurrentItem(i, false);
		}
		assertEquals(3, pages.getCurrentItem());
		pages.findViewById(R.id.startBtn).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aboutShowsItsText() {
		UsAboutActivity about = open(UsAboutActivity.class);
		assertEquals("关于快淘", text(about, R.id.topbar_title_TextView));
		assertTrue(text(about, R.id.about_us_tv).startsWith("快淘"));
	}

	@Test
	public void feedbackIsStoredAndConfirmed() {
		signIn("13900000602", "123456");
		FeedbackActivity feedback = open(FeedbackActivity.class);
		// The nano time makes the text unique, so the lookup by feedback text finds this test's
		// row and no other.
		String words = "希望增加夜间模式 " + System.nanoTime();
		type(feedback, R.id.content_EditText, words);
		// The counter shows the characters left out of 500; for example a 25-character text would
		// show 475.
		assertEquals(String.valueOf(500 - words.length()), text(feedback, R.id.control_wordsize));
		feedback.findViewById(R.id.common_right_textview).performClick();
		waitForToast("反馈成功");
		Map<String, Object> row = Backend.find("feedbacks", "feedback", words);
		assertEquals("602", row.get("uid"));
		// Clearing the box puts the counter back to the full 500.
		feedback.findViewById(R.id.clear_EditText).performClick();
		assertEquals("500", text(feedback, R.id.control_wordsize));
	}

	@Test
	public void newerVersionDownloadsWithProgressAndAsksToInstall() throws Exception {
		signIn("13900000602", "123456");
		FastTaoSetActivity set = open(FastTaoSetActivity.class);
		set.findViewById(R.id.set_update_layout).performClick();
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise the
		// progress shown during the version check would satisfy the wait before the offer dialog
		// appears.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("版本号:1.2.0"));
		// The custom title is a group whose first child holds the title text.
		TextView title = (TextView) ((ViewGroup) shadowOf(dialog).getCustomTitleView()).getChildAt(0);
		TypedArray dialogText = dialog.getContext().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		boolean darkText = Color.luminance(dialogText.getColor(0, 0)) < 0.5f; // 有新版本 reads like the dialog's own text
		// Only the light or dark side of the 0.5 luminance line is compared, not exact colours, so
		// any theme whose text is dark needs a dark title.
		assertEquals(darkText, Color.luminance(title.getCurrentTextColor()) < 0.5f);
		NotificationManager notifications = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Runnable> download = new ArrayList<>();
		// Background work of AsyncTask is collected in this list rather than run, so the test
		// decides when each download attempt actually runs.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		Object file = Backend.state().remove("update_file"); // first the package is missing: the download fails
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the click's main-thread work, including anything done before
		// the background part is handed over.
		shadowOf(Looper.getMainLooper()).idle();
		download.forEach(Runnable::run);
		// Clearing the list after running it leaves only the second attempt's work for the later
		// run.
		download.clear();
		waitForToast("下载失败");
		// A failed download must leave no notification behind.
		assertEquals(0, shadowOf(notifications).size());
		Backend.state().put("update_file", file);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress notification is already posted before the collected background work runs.
		assertEquals(1, shadowOf(notifications).size());
		download.forEach(Runnable::run);
		Intent install = nextStarted(set);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is read from the path in the install intent's data and compared, as
		// UTF-8 text, with the content Backend serves.
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertEquals(Backend.state().get("update_file"), new String(apk, "UTF-8"));
		waitFor(() -> shadowOf(notifications).size() == 0);
	}

	@Test
	public void noNewerVersionShowsNothing() {
		Context app = RuntimeEnvironment.getApplication();
		// Giving the installed package the same version name as the one offered means there is
		// nothing newer to offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
		FastTaoSetActivity set = open(FastTaoSetActivity.class);
		set.findViewById(R.id.set_update_layout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// Comparing identity shows that no other dialog opened after the progress one closed.
		assertTrue(ShadowDialog.getLatestDialog() == progress);
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void logOutClearsStateAndChatAndSigningInAgainWorks() throws Exception {
		try {
			// The exception is swallowed so that an account already present on the chat server
			// does not fail the test.
			EMChatManager.getInstance().createAccountOnServer("kt602", Utils.getMD5("ktpwd602"));
		} catch (Exception alreadyThere) {
		}
		signIn("13900000602", "123456");
		// Sign-in is expected to log the matching chat user in, and the logout check depends on
		// that.
		waitFor(() -> "kt602".equals(EMChatManager.getInstance().getCurrentUser()));
		Context app = RuntimeEnvironment.getApplication();
		FastTaoSetActivity set = open(FastTaoSetActivity.class);
		View exit = set.findViewById(R.id.exit_kuitao_btn);
		exit.requestRectangleOnScreen(new Rect(0, 0, exit.getWidth(), exit.getHeight()), true); // the rows scroll to it
		Rect shown = new Rect();
		// The whole button height must be visible on screen, not just part of it.
		assertTrue(exit.getGlobalVisibleRect(shown) && shown.height() == exit.getHeight());
		exit.performClick();
		Intent home = shadowOf(set).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP is required so the home screen does not sit on top of the signed-in screens
		// below it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(set.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// The user id reads back as an empty string, while the store id, token and user name read
		// back as null.
		assertEquals("", SettingLoader.getUserId(app));
		assertNull(SettingLoader.getCurrentStoreId(app));
		assertNull(UserManager.getUserToken(app));
		assertNull(FastTaoApplication.getInstance().getUserName());
		// Signing in again has to work after the cleared state and must restore the user id.
		assertEquals(MainTabActivity.class.getName(), signIn("13900000602", "123456").getComponent().getClassName());
		assertEquals("602", SettingLoader.getUserId(app));
	}

	@Test
	public void bindAndUnbindThroughTheShareStandIn() {
		// The Weibo account is removed first, so the screen always starts in the unbound state
		// whatever earlier tests left.
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME).removeAccount();
		BindThirdAccountActivity bind = open(BindThirdAccountActivity.class);
		TextView sina = (TextView) bind.findViewById(R.id.btn_bind_sina);
		assertEquals("绑定", sina.getText().toString());
		sina.performClick();
		waitFor(() -> "取消绑定".equals(sina.getText().toString()));
		// A bound row shows black text and an unbound row shows red.
		assertEquals(bind.getResources().getColor(R.color.black), sina.getCurrentTextColor());
		assertTrue(ShareSDK.getPlatform(bind, SinaWeibo.NAME).isValid());
		sina.performClick();
		// Unbinding asks for confirmation first; only the positive button goes on to unbind.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定取消绑定新浪微博吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "绑定".equals(sina.getText().toString()));
		assertEquals(bind.getResources().getColor(R.color.red), sina.getCurrentTextColor());
		assertFalse(ShareSDK.getPlatform(bind, SinaWeibo.NAME).isValid());
	}

	@Test
	public void phoneChangeRefusalsAreShownAndChangeNothing() {
		signIn("13900000602", "123456");
		PhoneChangeActivity one = open(PhoneChangeActivity.class);
		// The empty-password refusal is shown at once without a backend call, so no wait is
		// needed.
		one.findViewById(R.id.title_bar_right_layout).performClick();
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		type(one, R.id.edit_pwd, "000000");
		one.findViewById(R.id.title_bar_right_layout).performClick();
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		// Step two is opened directly with a "pwd" extra rather than through step one.
		PhoneChangeTwoActivity two = open(PhoneChangeTwoActivity.class, new Intent().putExtra("pwd", "123456"));
		// This is the number that StoreJobsTest signs in with as the store owner, so it is already
		// taken.
		type(two, R.id.edit_phone, "13800000001");
		two.findViewById(R.id.title_bar_right_layout).performClick();
		waitForToast("您的手机号已被注册，请更换手机号再试。");
		type(two, R.id.edit_phone, "13900000698");
		two.findViewById(R.id.title_bar_right_layout).performClick();
		PhoneChangeThreeActivity three = open(PhoneChangeThreeActivity.class, nextStarted(two));
		// The code chosen always differs from the stored one: 222222 if the stored code is 111111,
		// otherwise 111111.
		type(three, R.id.edit_auth, "111111".equals(Backend.map("sms").get("13900000698")) ? "222222" : "111111");
		three.findViewById(R.id.title_bar_right_layout).performClick();
		waitForToast("验证码错误");
		assertFalse(three.isFinishing());
		// After all three refusals the login in the users row is unchanged.
		assertEquals("13900000602", Backend.find("users", "uid", "602").get("login"));
	}

	@Test
	public void passwordAndFeedbackRefusalsAreShown() {
		// No one is signed in here, so the empty check fires locally and the later send is
		// refused.
		FeedbackActivity feedback = open(FeedbackActivity.class);
		feedback.findViewById(R.id.common_right_textview).performClick();
		assertEquals("反馈内容不能为空...", ShadowToast.getTextOfLatestToast());
		// The row count before the attempt proves that the refused feedback stored nothing.
		int stored = Backend.list("feedbacks").size();
		type(feedback, R.id.content_EditText, "没有登录的反馈");
		feedback.findViewById(R.id.common_right_textview).performClick();
		waitForToast("反馈失败");
		assertEquals(stored, Backend.list("feedbacks").size());
		signIn("13900000602", "123456");
		PwdSetActivity pwd = open(PwdSetActivity.class);
		type(pwd, R.id.edit_pwd, "999999");
		type(pwd, R.id.edit_new_pwd, "888888");
		pwd.findViewById(R.id.title_bar_right_layout).performClick();
		waitForToast("原密码不正确");
		// A wrong old password keeps the screen open and leaves the stored password as it was.
		assertFalse(pwd.isFinishing());
		assertEquals("123456", Backend.find("users", "uid", "602").get("password"));
	}
}
