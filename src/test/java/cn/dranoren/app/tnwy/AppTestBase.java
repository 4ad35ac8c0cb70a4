package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.guard.IPUG;
import com.pingplusplus.android.PaymentActivity;
import org.simple.eventbus.EventBus;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server: waits for replies, logs in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	@BeforeClass
	public static void startServer() {
		try {
			StandInServer.start();
		} catch (IllegalStateException e) {
			// the server of an earlier Robolectric sandbox already listens on the port
		}
	}

	/** The door links, the event bus and the request queue's replies would outlive this test's screens. */
	@After
	public void endTest() throws Exception {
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

	/** Runs the payment screen the caller started through the Ping++ stand-in and hands its answer back. */
	public static void answerPayment(Activity caller) throws Exception {
		final ShadowActivity shadow = shadowOf(caller);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("the payment screen", new Callable<Boolean>() {
			public Boolean call() {
				// screens started before it stand in the same queue
				do {
					started[0] = shadow.getNextStartedActivityForResult();
				} while (started[0] != null && !started[0].intent.hasExtra(PaymentActivity.EXTRA_CHARGE));
				return started[0] != null;
			}
		});
		Activity pay = Robolectric.buildActivity(PaymentActivity.class, started[0].intent).setup().get();
		shadow.receiveResult(started[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	public static UserInfoUtil user() {
		return UserInfoUtil.init(RuntimeEnvironment.getApplication());
	}
}
