/*
 * Robolectric tests of the account flows, driving real screens against the HTTP server that
 * AppTestBase starts: start-up, login, registration with a profile, the agreement page, password
 * reset, forced logout on a stale token, home tabs with the exit dialog, and how RequestManager
 * turns a reply's state into a callback. Each step types into fields, clicks, and then idles the
 * main looper. Server replies arrive on other threads, so assertions about them wait through
 * waitFor, waitForToast or waitForStarted instead of checking at once. The tests share the stored
 * user in UserInfoUtil and the latest-toast slot of ShadowToast. Tests that register use newPhone
 * or newUser, so each run has a phone number of its own.
 */
package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.http.RequestListener;
import cn.dranoren.app.tnwy.http.RequestManager;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.login.RegistAgreementActivity;
import cn.dranoren.app.tnwy.login.RegisterActivity;
import cn.dranoren.app.tnwy.login.ResetPwdActivity;
import cn.dranoren.app.tnwy.login.UserInfomationActivity;
import cn.dranoren.app.tnwy.main.MainFragment;
import cn.dranoren.app.tnwy.main.ReadilyShootFragment;
import cn.dranoren.app.tnwy.mine.MineFragment;
import cn.dranoren.app.tnwy.mine.MyMessageActivity;
import cn.dranoren.app.tnwy.myview.MyDialog;
import cn.dranoren.app.tnwy.myview.RegistDialog;
import cn.dranoren.app.tnwy.myview.WebViewWithProgress;
import cn.dranoren.app.tnwy.property.PropertyFragment;
import cn.jpush.android.api.JPushInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: start-up, log in, register with profile, agreement, reset password, forced logout, home tabs. */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void startUpSetsImageLoaderAndPushAliasForStoredUser() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(MyApplication.cacheDir);
		// With no uid stored yet, start-up leaves push stopped; the next steps then check that a
		// stored user turns it on.
		assertTrue("no stored user: push stopped", JPushInterface.isPushStopped(app));
		// a stored user, then the app starts again
		user().putValue("uid", "42");
		user().putValue("community", "2");
		((MyApplication) app).onCreate();
		ShadowLooper.idleMainLooper();
		assertEquals("42", app.getSharedPreferences("jpush", 0).getString("alias", null));
		// getStringSet returns a Set, so it is copied into a list to compare with the single tag
		// "2", which comes from the stored community.
		assertEquals(Arrays.asList("2"), new ArrayList<String>(app.getSharedPreferences("jpush", 0).getStringSet("tags", null)));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void loginStoresProfileAndOpensHomeTab() throws Exception {
		// The login helper gives back the intent that the login screen started, and the following
		// line checks that it targets the home page.
		Intent intent = login(PHONE, PASSWORD);
		assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
		UserInfoBean u = user().getUserInfo();
		assertEquals("1", u.getUid());
		assertEquals(PHONE, u.getName());
		assertEquals("张伟", u.getUsername());
		assertEquals("翠湖花园", u.getCommunityname());
		assertEquals("3幢2单元501室", u.getAddressdetail());
		assertEquals("330102198501012345", u.getIDCard());
		// Only the length of the token is fixed, so the test checks 32 characters and not its
		// value.
		assertEquals(32, u.getUsertoken().length());
		assertFalse(u.getIPUGParam().isEmpty());
		// The push alias follows the uid of the logged-in user, here "1".
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		assertShownTab(home, 1, MainFragment.class);
		home.finish(); // stops the door SDK it started
	}

	/** Login checks in order: phone, format, password, network; then the server's answer. Nothing starts on failure. */
	@Test
	public void loginFormChecksAndServerRefusals() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		android.net.ConnectivityManager cm = login.getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app's network check fail, which is the fourth check in
		// order.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Each call fills one more field, so each message proves that the check before it passed.
		submitLogin(login, "", "", "请输入手机号");
		submitLogin(login, "1380000", "", "请输入正确的手机号");
		// A password of a single space still gets the empty-password message.
		submitLogin(login, PHONE, " ", "请输入密码");
		submitLogin(login, PHONE, PASSWORD, "请检查网络！");
		shadowOf(cm).setActiveNetworkInfo(net);
		// With a null toast, submitLogin checks nothing at once, and the server's refusal is then
		// awaited as a toast.
		submitLogin(login, PHONE, "wrong1", null);
		waitForToast("用户名或密码错误");
		// This number is known to the server but not approved, which gives the second kind of
		// refusal.
		submitLogin(login, "13900000000", PASSWORD, null);
		waitForToast("用户审核未通过");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty uid shows that neither refusal stored a user.
		assertEquals("", user().getUserInfo().getUid());
	}

	@Test
	public void registerWithCodeThenProfileLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ll_title_right);
		final RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		final String phone = newPhone();
		type(reg, R.id.et_phone, phone);
		// smsCode runs the click while it watches stdout, and returns the code that the server
		// prints for this phone.
		String code = smsCode(phone, () -> click(reg, R.id.btn_getcode));
		waitForToast("验证码已发送");
		Button getCode = (Button) reg.findViewById(R.id.btn_getcode);
		assertEquals("60秒后获取验证码", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		// Idling the looper for sixty seconds of its clock runs the countdown to its end, so the
		// button reads "重新发送" and can be clicked again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新发送", getCode.getText().toString());
		assertTrue(getCode.isClickable());
		type(reg, R.id.et_code, code);
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_confirm_pwd, "abc123");
		((CheckBox) reg.findViewById(R.id.ck_agree)).setChecked(true);
		click(reg, R.id.btn_regist_ok);
		// After a successful registration the app opens the profile screen; the password travels
		// as an extra and the phone is stored as the user's name.
		Intent next = waitForStarted(reg);
		assertEquals("abc123", next.getStringExtra("password"));
		assertEquals(phone, user().getUserInfo().getName());
		UserInfomationActivity info = open(UserInfomationActivity.class, next);
		// Opening the profile screen shows a dialog while the community list loads, and the wait
		// ends when that dialog is no longer showing.
		waitFor("the community list", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(info, R.id.tv_community);
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("翠湖花园", choose.getItems()[0].toString());
		choose.clickOnItem(0);
		type(info, R.id.et_username, "赵六");
		type(info, R.id.et_address, "1幢101室");
		type(info, R.id.et_telephone, phone);
		click(info, R.id.btn_submit);
		Intent home = waitForStarted(info);
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		UserInfoBean u = user().getUserInfo();
		assertFalse(u.getUid().isEmpty());
		assertEquals("赵六", u.getUsername());
		assertEquals("1", u.getCommunity());
		assertEquals("1幢101室", u.getAddressdetail());
	}

	/** Each RegisterActivity check has its own message, in order; the server's refusals are shown as sent. */
	@Test
	public void registerFormChecksInOrder() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = newPhone();
		// The password "ab_1" is filled but the phone is empty, so the phone check comes first.
		submitRegister(reg, "", "", "ab_1", "x", false, "请输入手机号");
		// The number has eleven digits but still fails the format check.
		submitRegister(reg, "23800000000", "", "", "", false, "请输入正确的手机号");
		submitRegister(reg, phone, "", "ab_1", "", false, "请输入验证码");
		submitRegister(reg, phone, "1234", "", "", false, "请输入密码");
		// "ab_1" has four characters and fails the 6 to 20 length check; "abc_123" on the next
		// line has seven characters but fails the format check.
		submitRegister(reg, phone, "1234", "ab_1", "ab_1", true, "请输入6-20位密码");
		submitRegister(reg, phone, "1234", "abc_123", "abc_123", true, "密码格式不正确");
		submitRegister(reg, phone, "1234", "abc123", "", true, "请输入确认密码");
		submitRegister(reg, phone, "1234", "abc123", "abc124", false, "密码不一致");
		submitRegister(reg, phone, "1234", "abc123", "abc123", false, "请选择同意用户协议");
		// Every local check passes, so "1234" goes to the server, which refuses it as a wrong or
		// expired code.
		submitRegister(reg, phone, "1234", "abc123", "abc123", true, null);
		waitForToast("验证码错误或已过期");
		// PHONE is already registered, so the server refuses it even with a valid form.
		submitRegister(reg, PHONE, "1234", "abc123", "abc123", true, null);
		waitForToast("该手机号已注册");
		// a registered phone gets no code and no countdown
		ShadowToast.reset();
		click(reg, R.id.btn_getcode);
		waitForToast("该手机号已注册");
		assertTrue(reg.findViewById(R.id.btn_getcode).isClickable());
		// No "秒" in the label means the countdown never started.
		assertFalse(((Button) reg.findViewById(R.id.btn_getcode)).getText().toString().contains("秒"));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.tv_agreement);
		RegistAgreementActivity page = open(RegistAgreementActivity.class, shadowOf(reg).getNextStartedActivity());
		// The agreement page loads the agreement URL into the WebView that sits inside its
		// progress view.
		String url = shadowOf(((WebViewWithProgress) page.findViewById(R.id.mWebViewWithProgress)).getWebView()).getLastLoadedUrl();
		assertEquals(HttpUrlConfig.USERAGREEMENT, url);
	}

	@Test
	public void resetPasswordWithCode() throws Exception {
		// newUser registers and approves a phone through the HTTP routes, as another device would,
		// so the reset works on an account of its own.
		final String phone = newUser("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget_pwd);
		final ResetPwdActivity reset = open(ResetPwdActivity.class, shadowOf(login).getNextStartedActivity());
		type(reset, R.id.et_phone, phone);
		String code = smsCode(phone, () -> click(reset, R.id.btn_getcode));
		waitForToast("验证码已发送");
		assertFalse(reset.findViewById(R.id.btn_getcode).isClickable());
		type(reset, R.id.et_code, code);
		type(reset, R.id.et_pwd, "new456");
		type(reset, R.id.et_confirm_pwd, "new456");
		click(reset, R.id.btn_reset_ok);
		// A successful reset starts the login screen, shows a toast and finishes the reset screen.
		Intent back = waitForStarted(reset);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(reset.isFinishing());
		login = open(LoginActivity.class, back);
		submitLogin(login, phone, "abc123", null);
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(HomePageActivity.class.getName(), login(phone, "new456").getComponent().getClassName());
	}

	/** The account logs in elsewhere: a screen, then the home page, shows the conflict dialog; OK logs out. */
	@Test
	public void staleTokenForcesLogout() throws Exception {
		String phone = newUser("abc123");
		login(phone, "abc123");
		// A second login for the same account from outside the app gives it a new token, so the
		// token the app has stored goes stale.
		route("login/doLogin&name=" + phone + "&password=abc123"); // another device
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		conflictLogsOut(messages);
		// Logging in again stores a fresh token, and the next remote login makes that one stale
		// too, this time seen from the home page.
		Intent intent = login(phone, "abc123");
		route("login/doLogin&name=" + phone + "&password=abc123");
		conflictLogsOut(Robolectric.buildActivity(HomePageActivity.class, intent).setup().get());
	}

	/** The screen shows the conflict dialog; OK clears the stored user, closes the screen and starts login. */
	static void conflictLogsOut(Activity screen) throws Exception {
		// The dialog appears only after the screen's own request returns the conflict state, so
		// the test polls for it.
		waitFor("the conflict dialog", () -> ShadowDialog.getLatestDialog() instanceof RegistDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		// OK has to clear both the uid and the token, and start the login screen from the screen
		// that showed the dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", user().getUserInfo().getUid());
		assertEquals("", user().getUserInfo().getUsertoken());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void homeTabsSwitchAndBackAsksToExit() throws Exception {
		// This account logs in with the shared PASSWORD, so this test needs no registration.
		Intent intent = login("13700000000", PASSWORD);
		Activity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		click(home, R.id.tab2_layout);
		assertShownTab(home, 2, PropertyFragment.class);
		click(home, R.id.tab3_layout);
		assertShownTab(home, 3, ReadilyShootFragment.class);
		click(home, R.id.tab4_layout);
		assertShownTab(home, 4, MineFragment.class);
		click(home, R.id.tab1_layout);
		assertShownTab(home, 1, MainFragment.class);
		// Back: cancel keeps the app, OK closes its screens
		pressBack(home);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof MyDialog && exit.isShowing());
		assertEquals("确定退出?", ((TextView) exit.findViewById(R.id.tv_dialog_message)).getText().toString());
		exit.findViewById(R.id.btn_dialog_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
		pressBack(home);
		// The second Back shows the same dialog instance again, not a new one.
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btn_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}

	/** GET: 1 and 2 succeed, 0 and -1 fail, -2 is a conflict; POST the same for 1, 0 and -2. */
	@Test
	public void requestManagerDispatchesOnState() throws Exception {
		// A fresh phone lets the full-profile POST below succeed.
		String phone = newUser("abc123");
		Context ctx = RuntimeEnvironment.getApplication();
		Recorder r = new Recorder();
		// Each tag names the state the server is expected to return for that request, for example
		// "get-1" for the refused, unapproved user.
		RequestManager.requestGet(ctx, HttpUrlConfig.COMMUNITY, r.at("get1"), 10008);
		RequestManager.requestGet(ctx, String.format(HttpUrlConfig.UPDATECHECK, "99.0"), r.at("get2"), 10029);
		RequestManager.requestGet(ctx, String.format(HttpUrlConfig.LOGIN, PHONE, "wrong1"), r.at("get0"), 10001);
		RequestManager.requestGet(ctx, String.format(HttpUrlConfig.LOGIN, "13900000000", PASSWORD), r.at("get-1"), 10001);
		// A "stale" token makes the server answer with the conflict state, so the listener's
		// conflict is called and result is not.
		RequestMethod.index_photo(ctx, r.at("get-2"), "1", "stale");
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("name", phone);
		profile.put("password", "abc123");
		profile.put("username", "测试");
		profile.put("community", "1");
		profile.put("addressdetail", "2幢");
		RequestManager.requestPost(ctx, HttpUrlConfig.REGISTAll, profile, r.at("post1"), 10007);
		// A new map holds the wrong password, so the map given to the first POST stays unchanged.
		profile = new HashMap<String, String>(profile);
		profile.put("password", "wrong1");
		RequestManager.requestPost(ctx, HttpUrlConfig.REGISTAll, profile, r.at("post0"), 10007);
		RequestMethod.propertyList(ctx, r.at("post-2"), "1", "stale", "2", "1");
		// The TreeMap sorts its keys, which fixes this order: "-" (0x2D) sorts before "0" (0x30),
		// so "get-1" and "get-2" come before "get0".
		assertEquals("{get-1=false, get-2=conflict, get0=false, get1=true, get2=true, post-2=conflict, post0=false, post1=true}", r.await(8));
	}

	// ---------------------------------------------------------------- helpers

	/** Records each request's outcome under its tag: true, false or conflict. */
	static class Recorder {
		/**
		 * Each key is a request's tag, and each value is "true", "false" or "conflict".
		 */
		final Map<String, String> seen = new java.util.TreeMap<String, String>();

		RequestListener at(final String tag) {
			return new RequestListener() {
				// Only success is recorded; the result text and the request code are ignored.
				public void result(String result, boolean success, int request) {
					seen.put(tag, String.valueOf(success));
				}

				public void conflict() {
					seen.put(tag, "conflict");
				}
			};
		}

		String await(final int n) throws Exception {
			// It counts distinct tags, so a second callback under the same tag replaces the first
			// and does not add to the count.
			waitFor(n + " callbacks", () -> seen.size() >= n);
			return seen.toString();
		}
	}

	static void submitLogin(LoginActivity login, String phone, String password, String toast) {
		type(login, R.id.phone_et, phone);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		// A null toast is for answers that arrive later, and the caller then waits for them
		// itself.
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			// The toast is reset so that the next call cannot match a stale message.
			ShadowToast.reset();
		}
	}

	static void submitRegister(RegisterActivity reg, String phone, String code, String pwd, String again, boolean agree, String toast) {
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_code, code);
		type(reg, R.id.et_pwd, pwd);
		type(reg, R.id.et_confirm_pwd, again);
		((CheckBox) reg.findViewById(R.id.ck_agree)).setChecked(agree);
		click(reg, R.id.btn_regist_ok);
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	static void pressBack(Activity a) {
		// A full press is sent, first down and then up, and idling afterwards lets the exit dialog
		// show.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** The chosen tab is blue with its selected icon, the others gray; only its fragment is shown. */
	static void assertShownTab(HomePageActivity home, int n, Class<? extends Fragment> shown) {
		// The colours are read from resources, so they compare equal to the text colour of a
		// TextView.
		int blue = home.getResources().getColor(R.color.home_page_tab_text_blue), gray = home.getResources().getColor(R.color.home_page_tab_text_gray);
		int[] tv = { R.id.tab1_tv, R.id.tab2_tv, R.id.tab3_tv, R.id.tab4_tv }, iv = { R.id.tab1_iv, R.id.tab2_iv, R.id.tab3_iv, R.id.tab4_iv };
		int[] on = { R.drawable.tab1_selected, R.drawable.tab2_selected, R.drawable.tab3_selected, R.drawable.tab4_selected };
		int[] off = { R.drawable.tab1_un_selected, R.drawable.tab2_un_selected, R.drawable.tab3_un_selected, R.drawable.tab4_un_selected };
		for (int i = 0; i < 4; i++) {
			// The message names the tab, so a failure shows which of the four is wrong.
			assertEquals("tab" + (i + 1), i + 1 == n ? blue : gray, ((TextView) home.findViewById(tv[i])).getCurrentTextColor());
			// getCreatedFromResId gives the resource that the icon was built from, selected or
			// unselected.
			assertEquals("tab" + (i + 1), i + 1 == n ? on[i] : off[i], shadowOf(((ImageView) home.findViewById(iv[i])).getDrawable()).getCreatedFromResId());
		}
		List<Class<?>> tabs = Arrays.<Class<?>>asList(MainFragment.class, PropertyFragment.class, ReadilyShootFragment.class, MineFragment.class);
		int visible = 0;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// Null entries and fragments of other classes are skipped, so only the four tab
			// fragments are counted.
			if (f != null && tabs.contains(f.getClass()) && !f.isHidden()) {
				visible++;
				assertEquals(shown, f.getClass());
			}
		}
		// Exactly one tab fragment may be visible, and it must be of the expected class.
		assertEquals(1, visible);
	}

	/** No connection fails a GET and a POST, a POST answered -1 fails as a GET does; the logged URL keeps no parameter but the route. */
	@Test
	public void requestManagerReportsNetworkErrorsAndPostRefusals() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Recorder r = new Recorder();
		// A loopback address on port 1, where the requests are expected to fail to connect,
		// carrying a token value that must not show in any log.
		String down = "http://127.0.0.1:1/index.php?token=secret&uid=1";
		RequestManager.requestGet(ctx, down, r.at("getDown"), 10001);
		RequestManager.requestPost(ctx, down, new HashMap<String, String>(), r.at("postDown"), 10007);
		// The login URL is sent as a POST for the unapproved user, whose -1 answer must come out
		// as a plain failure and not as a conflict.
		RequestManager.requestPost(ctx, String.format(HttpUrlConfig.LOGIN, "13900000000", PASSWORD), new HashMap<String, String>(), r.at("post-1"), 10001);
		assertEquals("{getDown=false, post-1=false, postDown=false}", r.await(3));
		// Every message logged under the tag "url:" must leave out the token value of the failing
		// URL.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url:"))
			assertFalse(item.msg, item.msg.contains("secret"));
	}
}
