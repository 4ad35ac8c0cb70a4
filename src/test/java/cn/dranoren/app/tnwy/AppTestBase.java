package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.myview.LoadingDialog;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.guard.IPUG;
import cn.dranoren.guard.IPUGUser;
import com.pingplusplus.android.PaidPayment;
import com.pingplusplus.android.PaymentActivity;
import org.simple.eventbus.EventBus;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server: waits for replies, logs in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	/** The pictures the media provider lists as the album (emptied before each test). */
	public static final List<String> ALBUM = new ArrayList<String>();

	/** A test step that may throw. */
	public interface Step {
		void run() throws Exception;
	}

	@BeforeClass
	public static void startServer() {
		try {
			StandInServer.start();
		} catch (IllegalStateException e) {
			// the server of an earlier Robolectric sandbox already listens on the port
		}
	}

	/** The door guard keeps its links and user in statics, which outlive a test (and its context): start each test without them. */
	@Before
	public void startTest() {
		for (String f : new String[] { "context", "handler", "bleLink", "wifiLink" })
			ReflectionHelpers.setStaticField(IPUG.class, f, null);
		ReflectionHelpers.setStaticField(IPUG.class, "opening", false);
		ReflectionHelpers.setStaticField(IPUGUser.class, "currentUser", null);
		ALBUM.clear();
	}

	/** The door links, the event bus, the request queue's replies and a paid stand-in would outlive this test's screens. */
	@After
	public void endTest() throws Exception {
		PaidPayment.set(false);
		IPUG.stop();
		MyApplication.getInstance().cancelPendingRequests(MyApplication.TAG);
		for (String name : new String[] { "mSubscribers", "mStickyEvents" }) {
			Field field = EventBus.class.getDeclaredField(name);
			field.setAccessible(true);
			((List<?>) field.get(EventBus.getDefault())).clear();
		}
	}

	/** Runs the main looper until the condition holds (replies arrive on server threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity starts another screen and returns its intent. */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("a started activity", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Logs in through the login screen; returns the intent it starts (the home page). */
	public static Intent login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_et, phone);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		return waitForStarted(login);
	}

	/** Waits for the next start for a result that is wanted and takes it; the starts queued before it (all screens share the queue) are dropped. */
	public static ShadowActivity.IntentForResult nextForResult(Activity caller, final Predicate<Intent> wanted) throws Exception {
		final ShadowActivity shadow = shadowOf(caller);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("a screen started for a result", () -> {
			do {
				started[0] = shadow.getNextStartedActivityForResult();
			} while (started[0] != null && !wanted.test(started[0].intent));
			return started[0] != null;
		});
		return started[0];
	}

	/** Runs the payment screen the caller started through the Ping++ stand-in and hands its answer back; returns the charge it was given. */
	public static String answerPayment(Activity caller) throws Exception {
		ShadowActivity.IntentForResult started = nextForResult(caller, i -> i.hasExtra(PaymentActivity.EXTRA_CHARGE));
		Activity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		shadowOf(caller).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		ShadowLooper.idleMainLooper();
		return started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE);
	}

	public static UserInfoUtil user() {
		return UserInfoUtil.init(RuntimeEnvironment.getApplication());
	}

	/** Runs a step, then waits until the wait dialogs it opened are closed (its replies arrived). */
	public static void andWait(Step step) throws Exception {
		final List<Dialog> before = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		step.run();
		waitFor("the replies", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof LoadingDialog && d.isShowing() && !before.contains(d))
					return false;
			return true;
		});
	}

	/** Builds the screen the intent starts (no intent: the screen on its own) and waits for the replies its start asked for. */
	public static <T extends Activity> T open(final Class<T> type, final Intent intent) throws Exception {
		if (intent != null)
			assertEquals(type.getName(), intent.getComponent().getClassName());
		final List<T> a = new ArrayList<T>();
		andWait(() -> a.add(Robolectric.buildActivity(type, intent).setup().get()));
		return a.get(0);
	}

	/** The fragment of that class the screen holds. */
	public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** A click that no listener needs to take (check boxes, radio buttons). */
	public static void tick(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the view with the id under root (0: root itself). */
	public static String text(View root, int id) {
		return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
	}

	/** The list inside a pull list of the screen. */
	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The data rows of a list (its pull header and footers left out). */
	public static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The view of data index i of a grid or list as its adapter draws it (headers left out). */
	public static View row(AdapterView<?> view, int i) {
		Adapter ad = view.getAdapter();
		if (ad instanceof HeaderViewListAdapter)
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		return ad.getView(i, null, view);
	}

	/** A finger drag over a pull-to-refresh view from y0 to y1, which must start a reload; then waits until done holds (null: the reload is over). */
	public static void drag(View v, float y0, float y1, Callable<Boolean> done) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y1, 0));
		final PullToRefreshBase<?> p = (PullToRefreshBase<?>) v;
		assertTrue("the pull starts a reload", p.isRefreshing());
		waitFor("the reload", done != null ? done : () -> !p.isRefreshing());
	}

	/** Scrolls the list of a pull list to its top (down) or end (up) and pulls there; waits until the reload is over. */
	public static void pull(ListView lv, boolean down) throws Exception {
		lv.setSelection(down ? 0 : lv.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		drag((View) lv.getParent(), down ? 20 : 400, down ? 400 : 20, null);
	}

	/** The media provider: lists ALBUM as the album's pictures and answers the scan Android runs on a camera intent's file:// output with the file itself. */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : ALBUM)
				c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Registers the media provider. */
	public static void media() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Writes a small real picture of one colour (PNG for a .png name, else JPEG); returns the file. */
	public static File picture(File file, int rgb) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff000000 | rgb);
		try (OutputStream out = new FileOutputStream(file)) {
			assertTrue(b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out));
		}
		return file;
	}

	// ------------------------------------------------------------ the stand-in server over HTTP

	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static byte[] fetch(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	/** The body of a GET (UTF-8). */
	public static String get(String url) throws Exception {
		return new String(fetch(url), "UTF-8");
	}

	/** A route of the stand-in (r=default/...), asked by nobody in particular. */
	public static String route(String route) throws Exception {
		return get(HttpUrlConfig.BASEURL + "r=default/" + route);
	}

	/** A route of the stand-in asked as the stored user. */
	public static String api(String route) throws Exception {
		return route(route + "&" + auth());
	}

	/** The stored user's uid and token as parameters. */
	public static String auth() throws Exception {
		return "uid=" + user().getUserInfo().getUid() + "&token=" + enc(user().getUserInfo().getUsertoken());
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Runs the step while watching stdout (still printed); waits until the pattern shows there and returns its first group (else the match). */
	public static String output(Step step, String pattern) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (seen) {
					seen.write(b);
				}
			}
		}, true, "UTF-8"));
		try {
			step.run();
			final Pattern p = Pattern.compile(pattern);
			final String[] found = new String[1];
			waitFor("the output " + pattern, () -> {
				synchronized (seen) {
					Matcher m = p.matcher(seen.toString("UTF-8"));
					found[0] = m.find() ? m.group(m.groupCount() > 0 ? 1 : 0) : null;
				}
				return found[0] != null;
			});
			return found[0];
		} finally {
			System.setOut(out);
		}
	}

	/** Runs the step; returns the code the stand-in "texts" to the phone (it prints it). */
	public static String smsCode(String phone, Step step) throws Exception {
		return output(step, "\\[SMS\\] " + phone + " code (\\d+)");
	}

	public static String newPhone() {
		return String.format("186%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** A new approved user (community 1, 1幢101室) made over the stand-in's routes, as another device would; returns the phone. */
	public static String newUser(String password) throws Exception {
		final String phone = newPhone();
		String code = smsCode(phone, () -> route("login/sendCode&telephone=" + phone));
		String reply = route("login/register&name=" + phone + "&password=" + password + "&repassword=" + password + "&code=" + code);
		assertEquals(reply, 1, new JSONObject(reply).getInt("state"));
		reply = route("login/bassinfo&name=" + phone + "&password=" + password + "&username=" + enc("测试" + phone.substring(7)) + "&community=1&addressdetail="
				+ enc("1幢101室") + "&telephone=" + phone);
		assertEquals(reply, 1, new JSONObject(reply).getInt("state"));
		return phone;
	}
}
