/*
 * Robolectric tests that drive the Mine tab's screens end to end and check each step through
 * views, toasts, dialogs, started intents and the server's answers read with api(). Each test logs
 * a user in, opens HomePageActivity, walks to a screen by clicking views, and opens the activity
 * from the intent that click started. Most tests create a fresh user with newUser(PW), so its
 * orders, messages and password start from a known state. The log-out test uses the shared PHONE
 * account, whose door keys and push alias it waits for. Static routes in HttpUrlConfig are changed
 * only inside a try block and put back in its finally.
 */
package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.mine.AboutActivity;
import cn.dranoren.app.tnwy.mine.IdeaCallBackActivity;
import cn.dranoren.app.tnwy.mine.MineFragment;
import cn.dranoren.app.tnwy.mine.MyInformation;
import cn.dranoren.app.tnwy.mine.MyMessageActivity;
import cn.dranoren.app.tnwy.mine.MyOrderActivity;
import cn.dranoren.app.tnwy.mine.OrderDetailActivity;
import cn.dranoren.app.tnwy.mine.SettingActivity;
import cn.dranoren.app.tnwy.mine.UpdatePwdActivity;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ImageOperate;
import cn.dranoren.guard.IPUGKey;
import cn.dranoren.guard.IPUGUser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the Mine tab: profile and avatar, messages, orders, settings, update, password, feedback, about, cache, log out. */
public class MineJobsTest extends AppTestBase {
	/**
	 * Password of every account made with newUser in this class; home() logs in with it for any
	 * phone except PHONE.
	 */
	private static final String PW = "abc123";

	// ------------------------------------------------------------ jobs

	@Test
	public void minePageShowsProfileAndUnreadDotAndMessagesReadClearIt() throws Exception {
		HomePageActivity home = home(newUser(PW));
		// The paid order creates the one message that lights the unread dot and fills the message
		// list below.
		buyAndPay();
		MineFragment mine = openMine(home);
		assertEquals(user().getUserInfo().getUsername(), text(mine.getView(), R.id.tv_username));
		View dot = mine.getView().findViewById(R.id.iv_title_right);
		assertEquals(View.VISIBLE, dot.getVisibility());
		// Tapping the title's right area hides the dot at once and starts MyMessageActivity, which
		// waitForStarted then picks up.
		mine.getView().findViewById(R.id.ll_title_right).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		MyMessageActivity messages = open(MyMessageActivity.class, waitForStarted(home));
		ListView lv = list(messages, R.id.lv_mymessage);
		assertEquals(1, rows(lv));
		assertTrue(texts(row(lv, 0)).contains("已支付成功"));
		// Pulling up asks for the next page; with a single message it is empty, so the toast
		// reports all data loaded and the list keeps its one row.
		messages.onPullUpToRefresh(null);
		waitForToast("数据加载完毕");
		assertEquals(1, rows(lv));
		// read now: a new Mine page shows no dot
		MineFragment again = openMine(Robolectric.buildActivity(HomePageActivity.class).setup().get());
		assertEquals(View.GONE, again.getView().findViewById(R.id.iv_title_right).getVisibility());
	}

	@Test
	public void profileShowsStoredUserAndNewAvatarIsUploadedStoredAndShown() throws Exception {
		String phone = newUser(PW);
		HomePageActivity home = home(phone);
		// Done before openMine so the avatar loaded later lands in a disk cache that the last step
		// can inspect.
		imageLoaderOnSdCard();
		MineFragment mine = openMine(home);
		mine.getView().findViewById(R.id.rl_photo_info).performClick();
		// Mine starts the profile for a result; the intent is kept so that result code 100 can be
		// handed back at the end.
		IntentForResult toInfo = shadowOf(home).getNextStartedActivityForResult();
		MyInformation info = open(MyInformation.class, toInfo.intent);
		assertEquals(phone, text(info, R.id.tv_phone));
		assertEquals("翠湖花园", text(info, R.id.tv_village));
		assertEquals("1幢101室", text(info, R.id.tv_address));
		assertEquals(View.GONE, info.findViewById(R.id.rl_idcard).getVisibility());
		// camera: the shot file is cropped (request 2)
		media();
		IntentForResult shot = choose(info, R.id.tv_takePhoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera answers with no data intent, so the crop is requested (code 2) on the file it
		// wrote, community_photo.jpg in external storage.
		shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "community_photo.jpg")), crop.intent.getData());
		// album: the picked picture is cropped, then uploaded
		IntentForResult pick = choose(info, R.id.tv_picPhoto);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// From the gallery the crop gets the picked content Uri itself instead of a file.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop's answer carries the bitmap under "data"; the profile uploads it and sets
		// result code 100 once done, which waitFor polls.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("the upload", () -> shadowOf(info).getResultCode() == 100);
		String img = user().getUserInfo().getImg();
		// The stored image URL must serve exactly the PNG bytes ImageOperate makes from the same
		// 300×300 bitmap, so the picture reached the server unchanged.
		assertArrayEquals(ImageOperate.getBitmapByte(photo, "png"), fetch(img));
		// back on the Mine page the new avatar is loaded
		shadowOf(home).receiveResult(toInfo.intent, 100, null);
		// Passing 100 back to Mine makes it reload the avatar; it counts as shown once
		// ImageLoader's disk cache holds a file for the new URL.
		waitFor("the avatar on the Mine page", () -> ImageLoader.getInstance().getDiskCache().get(img).exists());
	}

	@Test
	public void ordersPaidShowUpConfirmReceiptOpenDetailAndDialMerchant() throws Exception {
		HomePageActivity home = home(newUser(PW));
		String orderNo = buyAndPay();
		MineFragment mine = openMine(home);
		mine.getView().findViewById(R.id.rl_order).performClick();
		MyOrderActivity orders = open(MyOrderActivity.class, waitForStarted(home));
		ListView lv = list(orders, R.id.lv_myorder);
		assertEquals(1, rows(lv));
		assertEquals(orderNo, text(row(lv, 0), R.id.tv_order_number));
		assertEquals("未派送", text(row(lv, 0), R.id.tv_state));
		// Before dispatch the confirm-receipt button is INVISIBLE, so it keeps its space in the
		// row.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_take_over).getVisibility());
		// The oid is read from the server's first order page, then the backoffice route marks that
		// order dispatched (state 1).
		String oid = new JSONObject(api("center/orderform&page=1")).getJSONArray("list").getJSONObject(0).getString("oid");
		assertEquals(1, new JSONObject(api("backoffice/dispatch&oid=" + oid)).getInt("state"));
		// A pull-down reloads page 1, so the row shows the new state without reopening the screen.
		orders.onPullDownToRefresh(null);
		waitFor("the dispatched order", () -> "已派送".equals(text(row(lv, 0), R.id.tv_state)));
		View row = row(lv, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_take_over).getVisibility());
		row.findViewById(R.id.tv_take_over).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确认收货?", text(ask.findViewById(R.id.tv_dialog_message), 0));
		ask.findViewById(R.id.btn_dialog_ok).performClick();
		waitForToast("确认收货成功");
		assertEquals("已完成", text(row(lv, 0), R.id.tv_state));
		// The server now stores the completed order with statue "2".
		assertEquals("2", new JSONObject(api("center/orderformdetail&oid=" + oid)).getString("statue"));
		// the row opens the detail; its merchant phone is dialled
		lv.performItemClick(row, 1, 0);
		OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		assertEquals(orderNo, text(detail, R.id.tv_value));
		assertEquals("已完成", text(detail, R.id.tv_state));
		assertEquals("￥119.80", text(detail, R.id.tv_total_price));
		// The merchant phone asks for confirmation in a dialog before dialling.
		click(detail, R.id.tv_custom_phone);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打电话: 400-800-1234吗？", text(call.findViewById(R.id.tv_dialog_message), 0));
		call.findViewById(R.id.btn_dialog_ok).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void settingsOffersNewerVersionAndRejectsADownloadThatIsNotThisApp() throws Exception {
		// Mounted storage lets the download create its folder, which is checked at the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity settings = settings(home(newUser(PW)));
		// The installed version is older than the server's 2.0.0 (compare
		// currentVersionOffersNoUpdate), so the label invites the update.
		assertEquals("您有新的版本，点击更新", text(settings, R.id.tv_version_update));
		click(settings, R.id.rl_update_check);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现新版本2.0.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting shows the waiting toast, then the download fails with the address-error toast;
		// the community/download folder exists but community.apk is never written.
		waitForToast("下载地址出错");
		assertTrue(ShadowToast.showedToast("请等待下载完成后安装"));
		File apk = new File(Environment.getExternalStorageDirectory(), "community/download/community.apk");
		assertTrue(apk.getParentFile().isDirectory());
		assertFalse(apk.exists());
	}

	@Test
	public void changedPasswordWorksAtNextLoginAndTheOldOneFails() throws Exception {
		String phone = newUser(PW);
		// The controller is kept so the home screen can be taken through destroy after the change
		// finishes it.
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, login(phone, PW)).setup();
		SettingActivity settings = settings(home.get());
		click(settings, R.id.rl_update_password);
		UpdatePwdActivity update = open(UpdatePwdActivity.class, shadowOf(settings).getNextStartedActivity());
		changePassword(update, PW, "xyz789", "xyz789");
		waitForToast("修改成功，请重新登录");
		// A successful change empties the stored uid, finishes the home screen and starts
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), waitForStarted(update).getComponent().getClassName());
		assertEquals("", user().getUserInfo().getUid());
		assertTrue(home.get().isFinishing());
		home.pause().stop().destroy(); // as the platform does with a finished screen
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_et, phone);
		type(login, R.id.password_et, PW);
		click(login, R.id.login_btn);
		// The old password is refused by the server.
		waitForToast("用户名或密码错误");
		// login() returns the intent started after logging in; landing on HomePageActivity shows
		// the new password works.
		assertEquals(HomePageActivity.class.getName(), login(phone, "xyz789").getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		SettingActivity settings = settings(home(newUser(PW)));
		click(settings, R.id.rl_idea_callback);
		IdeaCallBackActivity idea = open(IdeaCallBackActivity.class, shadowOf(settings).getNextStartedActivity());
		// Spaces only count as empty, so the same refusal toast appears as for no text.
		type(idea, R.id.et_idea, "   ");
		// The feedback screen submits from the right area of its title bar.
		titleRight(idea);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// 205 copies of one character; the field keeps only the first 200 and the counter reads
		// 200/200.
		type(idea, R.id.et_idea, new String(new char[205]).replace('\0', '好'));
		assertEquals(200, text(idea, R.id.et_idea).length());
		assertEquals("200/200", text(idea, R.id.tv_length));
		type(idea, R.id.et_idea, "电梯按钮不灵敏");
		titleRight(idea);
		waitForToast("提交成功");
		// A sent feedback finishes the screen.
		assertTrue(idea.isFinishing());
	}

	@Test
	public void aboutShowsServerTextAndVersion() throws Exception {
		SettingActivity settings = settings(home(newUser(PW)));
		click(settings, R.id.rl_app_about);
		AboutActivity about = open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
		assertTrue(text(about, R.id.tv_app_info).startsWith("本应用为小区业主提供"));
		// The version label is built from the installed versionName.
		assertEquals("版本号:  V1.0", text(about, R.id.tv_version));
	}

	@Test
	public void customerServiceIsDialledAndClearingTheCacheShrinksTheSizeShown() throws Exception {
		HomePageActivity home = home(newUser(PW));
		imageLoaderOnSdCard();
		// 1536 × 1024 = 1,572,864 bytes written into the app's cache folder, shown as 1.5M because
		// 1,572,864 / 1024 / 1024 = 1.5.
		FileOutputStream out = new FileOutputStream(new File(MyApplication.cacheDir, "big"));
		out.write(new byte[1536 * 1024]);
		out.close();
		SettingActivity settings = settings(home);
		assertEquals("400-800-1234", text(settings, R.id.tv_custom_service_phone));
		click(settings, R.id.rl_custom_service);
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
		assertEquals("1.5M", text(settings, R.id.tv_cache));
		click(settings, R.id.rl_clear_cache);
		// Clearing deletes the cache and the label is recomputed at once, with no wait needed.
		assertEquals("0.0M", text(settings, R.id.tv_cache));
	}

	@Test
	public void logOutClearsUserPushAliasAndDoorUserAndReturnsToLogin() throws Exception {
		// PHONE is used because that account gets door keys; the wait lets their download finish
		// before anything is checked.
		HomePageActivity home = home(PHONE);
		waitFor("the door user and keys", () -> !IPUGKey.getCachedRawKeys().isEmpty());
		SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE);
		// While logged in, the push alias stored in the "jpush" preferences is the user's uid.
		assertEquals(user().getUserInfo().getUid(), push.getString("alias", null));
		SettingActivity settings = settings(home);
		click(settings, R.id.btn_exit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录?", text(ask.findViewById(R.id.tv_dialog_message), 0));
		ask.findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted(settings).getComponent().getClassName());
		// Logging out clears the login flag, token, push alias, door user and cached keys, starts
		// LoginActivity and finishes settings.
		assertFalse(user().getIsLogin(null));
		assertEquals("", user().getUserInfo().getUsertoken());
		assertEquals("", push.getString("alias", null));
		assertFalse(IPUGUser.isValid());
		assertFalse(IPUGUser.useCachedUser());
		assertEquals("", IPUGKey.getCachedRawKeys());
		assertTrue(settings.isFinishing());
	}

	// ------------------------------------------------------------ rules

	@Test
	public void passwordChecksRunInOrderAndTheServerChecksTheOldOne() throws Exception {
		login(newUser(PW), PW);
		// Opened directly with no intent; the user logged in above is the one whose old password
		// the server checks.
		UpdatePwdActivity update = open(UpdatePwdActivity.class, null);
		// Each row holds old, new, confirm and the expected toast, in the order the screen checks:
		// old present, new present, length 6–20 ("abc12" has 5), allowed characters ("abc_123" has
		// an underscore), confirmation present, confirmation equal.
		String[][] cases = { { "", "", "", "请输入原密码" }, { PW, "", "", "请输入密码" }, { PW, "abc12", "abc12", "请输入6-20位密码" },
				{ PW, "abc_123", "abc_123", "密码格式不正确" },
				{ PW, "abc1234", "", "请输入确认密码" }, { PW, "abc1234", "abc1235", "密码不一致" } };
		for (String[] c : cases) {
			changePassword(update, c[0], c[1], c[2]);
			// The new password serves as the assertion message, naming the case that failed.
			assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
		}
		// 6 and 20 characters pass the form; a wrong old password is refused by the server
		changePassword(update, "wrong1", "abc123", "abc123");
		waitForToast("原密码错误");
		// Reset so the second wait sees a fresh toast rather than the first one.
		ShadowToast.reset();
		changePassword(update, "wrong1", "abcdefghij1234567890", "abcdefghij1234567890");
		waitForToast("原密码错误");
		// A refused change starts no login screen.
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void currentVersionOffersNoUpdate() throws Exception {
		// Setting the installed versionName to the server's 2.0.0 makes the app treat itself as
		// current.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.0.0";
		SettingActivity settings = open(SettingActivity.class, null);
		TextView label = (TextView) settings.findViewById(R.id.tv_version_update);
		assertEquals("已是最新版本", label.getText().toString());
		assertEquals(0xff999999, label.getCurrentTextColor());
		// Reset first so a null latest dialog proves the click opened none.
		ShadowAlertDialog.reset();
		click(settings, R.id.rl_update_check);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ------------------------------------------------------------ helpers

	/** Buys two of goods 1 for the logged-in user and marks it paid (as the goods screens do); returns the order number. */
	private static String buyAndPay() throws Exception {
		// Buys two of goods sid 1 with pay=1, then confirms payment; state 1 means the server
		// accepted it.
		String no = new JSONObject(api("homepage/buying&sid=1&num=2&pay=1")).getString("orderNo");
		assertEquals(1, new JSONObject(api("homepage/payedbuying&orderNo=" + no)).getInt("state"));
		return no;
	}

	/** As on a phone with an SD card (permission granted at install): the image loader (a singleton that outlives a test's application) caches in its own dir there. */
	private static void imageLoaderOnSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The singleton is destroyed and built again so it re-reads the mounted state and granted
		// permission when choosing its cache folder.
		ImageLoader.getInstance().destroy();
		MyApplication.initBitmapUtils(RuntimeEnvironment.getApplication());
	}

	private static HomePageActivity home(String phone) throws Exception {
		// Accounts from newUser use PW; only the shared PHONE account uses PASSWORD.
		return Robolectric.buildActivity(HomePageActivity.class, login(phone, phone.equals(PHONE) ? PASSWORD : PW)).setup().get();
	}

	private static MineFragment openMine(HomePageActivity home) throws Exception {
		andWait(() -> click(home, R.id.tab4_layout));
		return fragment(home, MineFragment.class);
	}

	private static SettingActivity settings(HomePageActivity home) throws Exception {
		openMine(home).getView().findViewById(R.id.rl_setting).performClick();
		// Settings is started from the Mine page and opened from the intent that click produced.
		return open(SettingActivity.class, waitForStarted(home));
	}

	/** Opens the photo dialog and picks one of its entries; returns the screen it asked for. */
	private static IntentForResult choose(MyInformation info, int entry) {
		click(info, R.id.rl_photo);
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		// The entry starts the camera or gallery for a result; this pops that request so the test
		// can answer it.
		return shadowOf(info).getNextStartedActivityForResult();
	}

	private static void changePassword(UpdatePwdActivity update, String old, String pw, String again) {
		type(update, R.id.et_old_pwd, old);
		type(update, R.id.et_pwd, pw);
		type(update, R.id.et_confirm_pwd, again);
		click(update, R.id.btn_update);
	}

	private static void titleRight(Activity a) {
		((TitleBar) a.findViewById(R.id.title_bar)).findViewById(R.id.ll_title_right).performClick();
	}

	/**
	 * Joins the text of every TextView under v, depth first, each followed by "|"; views that are
	 * neither TextView nor ViewGroup add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void failedReloadsOfMessagesAndOrdersEndTheirSpinner() throws Exception {
		HomePageActivity home = home(newUser(PW));
		buyAndPay();
		MineFragment mine = openMine(home);
		mine.getView().findViewById(R.id.rl_order).performClick();
		MyOrderActivity orders = open(MyOrderActivity.class, waitForStarted(home));
		// The Mine fragment is still attached, so its message entry can start the second screen.
		mine.getView().findViewById(R.id.ll_title_right).performClick();
		MyMessageActivity messages = open(MyMessageActivity.class, waitForStarted(home));
		// lists asked on a route the server does not know: it answers state 0 "未知接口"
		String message = HttpUrlConfig.MESSAGE, order = HttpUrlConfig.MYORDER;
		HttpUrlConfig.MESSAGE = message.replace("center/", "center/no");
		HttpUrlConfig.MYORDER = order.replace("center/", "center/no");
		try {
			for (ListView lv : new ListView[] { list(messages, R.id.lv_mymessage), list(orders, R.id.lv_myorder) }) {
				// The row loaded before the route broke stays after both failed pulls.
				assertEquals(1, rows(lv));
				ShadowToast.reset();
				pull(lv, true);
				pull(lv, false);
				assertEquals("未知接口", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			HttpUrlConfig.MESSAGE = message;
			HttpUrlConfig.MYORDER = order;
		}
	}
}
