/*
 * Drives the app's door-access flows end to end under Robolectric: opening a door by tap or shake,
 * listing and re-downloading keys, granting a key to another phone, and sharing a guest code. Most
 * tests log in, build the home page with home(), which returns only after the key list arrives,
 * and then feed shadowed Bluetooth scans, GATT connections, sensor events or handler messages into
 * the guard library. State shared across a test is the adapter and accelerometer set up by phone()
 * and IPUGKey's cached key list, which some tests clear and reload. Expected door addresses and
 * payloads come from reflective calls into the guard library's Native class.
 */
package cn.dranoren.app.tnwy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.main.AppUserFragment;
import cn.dranoren.app.tnwy.main.BoutiqueBuyActivity;
import cn.dranoren.app.tnwy.main.GrantAuthorizationActivity;
import cn.dranoren.app.tnwy.main.TemporaryCodeFragment;
import cn.dranoren.guard.IPUG;
import cn.dranoren.guard.IPUGKey;
import cn.dranoren.guard.IPUGKeyInfo;
import cn.dranoren.guard.Response;
import cn.dranoren.guard.ResponseCallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Door access from the home page: the stand-in key server, the native stand-in, and Robolectric's Bluetooth/WiFi/sensor
 * shadows as the door and the phone. Native graphics (set for all in surefire's argLine, with --add-opens java.base/java.io):
 * the guest code's picture is shown from its file, which legacy graphics cannot decode.
 */
public class DoorJobsTest extends AppTestBase {
	/**
	 * Primary service UUID that doorService() offers on the fake door's GATT server once the app
	 * connects.
	 */
	static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * Advertisement payload that tapOpensDoorOverBluetooth and advertisementMatch pass to the scan
	 * callback when a door should match.
	 */
	static final byte[] ADV = {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF};
	/**
	 * Recreated before each test by phone(), so enable/disable changes made in one test do not
	 * carry over.
	 */
	private BluetoothAdapter adapter;
	private Sensor accelerometer;

	/** A phone with Bluetooth LE on and an accelerometer. */
	@Before
	public void phone() {
		// LE must be declared as a system feature, or the app may treat the phone as unable to
		// scan.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registering the sensor gives the home page's shake listener an accelerometer to attach
		// to, which the shake test relies on.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	@Test
	public void startFetchesDoorUserAndKeys() throws Exception {
		// The same login intent is reused below to start a second home page.
		Intent intent = login(PHONE, PASSWORD);
		HomePageActivity home = home(intent);
		// Two lookups: the user found by phone number gives an id, and the permission list for
		// that id is the server's key list.
		JSONArray server = keyServer("user/perm/user/" + keyServer("user/mobile/" + PHONE).getJSONObject(0).getInt("id"));
		IPUGKeyInfo[] keys = IPUGKey.getCachedKeys();
		// Assumes the cache keeps the server's order, since entry 0 is compared field by field.
		assertEquals(server.length(), keys.length);
		assertEquals(server.getJSONObject(0).getString("door_name"), keys[0].doorName);
		assertEquals(server.getJSONObject(0).getString("door_open_expire_date"), keys[0].expireDate);
		// the next start uses the cached door user: the door can be opened at once
		home.finish();
		// No waitForToast here: the second start must open at once from the cached door user,
		// without waiting for a download.
		HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		assertTrue(again.findViewById(R.id.iv_openGuard).performClick());
		assertEquals("努力开门中...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensDoorOverBluetooth() throws Exception {
		HomePageActivity home = home(login(PHONE, PASSWORD));
		// The second cached key is used, so the address and written payload depend on a key other
		// than the first.
		IPUGKeyInfo key = IPUGKey.getCachedKeys()[1];
		click(home, R.id.iv_openGuard);
		assertEquals("努力开门中...", ShadowToast.getTextOfLatestToast());
		// While an open is running, the icon ignores taps; it becomes clickable again only when
		// the attempt ends.
		assertFalse(home.findViewById(R.id.iv_openGuard).isClickable());
		output(() -> {
			// Mode 0 builds the address of this key's own door, which the scan callback must
			// accept.
			BluetoothDevice door = adapter.getRemoteDevice(address(0, key.loc, key.doo));
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(door, -60, ADV);
			// The app has opened a GATT connection only if it matched the advertisement, so get(0)
			// would fail otherwise.
			BluetoothGatt gatt = shadowOf(door).getBluetoothGatts().get(0);
			// The service must exist before the connection is reported, so that the app's service
			// discovery finds the command characteristic.
			shadowOf(gatt).addDiscoverableService(doorService());
			shadowOf(gatt).notifyConnection(door.getAddress());
			waitForToast("门已开[蓝牙]");
			// The command written to the door must equal Native.transform for the key's id.
			assertArrayEquals((byte[]) guard("transform", key.id), shadowOf(gatt).getLatestWrittenBytes());
		}, Pattern.quote("[door] opened with key " + key.id + " (ble android)"));
		assertTrue(home.findViewById(R.id.iv_openGuard).isClickable());
	}

	@Test
	public void shakeWithoutDoorFailsThenBluetoothOffAsksToTurnItOn() throws Exception {
		HomePageActivity home = home(login(PHONE, PASSWORD));
		final SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		// waitFor resends the same strong reading until the opening toast appears, so the shake
		// threshold is crossed however the listener filters readings.
		waitFor("a shake to open", () -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {3, 25, 9.8f}).build());
			return "努力开门中...".equals(ShadowToast.getTextOfLatestToast());
		});
		// no door advertises: the scan and the WiFi attempt time out
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		waitForToast("开门失败");
		View icon = home.findViewById(R.id.iv_openGuard);
		assertTrue(icon.isClickable());
		click(home, R.id.iv_openGuard);
		// Exactly one scan callback after the new tap shows the failed attempt's scan was
		// unregistered.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		waitForToast("开门失败");
		// Bluetooth off and no door hotspot: the user is asked to turn Bluetooth on
		shadowOf(adapter).setEnabled(false);
		((WifiManager) home.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Tapping the centre text also starts an open.
		click(home, R.id.center_text);
		assertEquals("请先至少打开蓝牙或者连接至门禁的热点其中一个", ShadowToast.getTextOfLatestToast());
		// The enable request is the next activity started from the home page.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, waitForStarted(home).getAction());
	}

	@Test
	public void myKeysListedAndPullDownDownloadsThem() throws Exception {
		HomePageActivity home = home(login(PHONE, PASSWORD));
		IPUGKeyInfo[] cached = IPUGKey.getCachedKeys();
		click(home, R.id.ll_radio);
		GrantAuthorizationActivity mine = Robolectric.buildActivity(GrantAuthorizationActivity.class, waitForStarted(home)).setup().get();
		ListView list = list(mine, R.id.lv_sales_promotion);
		// One list row per cached key.
		assertEquals(cached.length, rows(list));
		View row = row(list, 0);
		// The row title is the location text followed directly by the door name, with no
		// separator.
		assertEquals(cached[0].location + cached[0].doorName, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().contains(cached[0].expireDate));
		// with the cache gone, a pull down downloads the keys again
		IPUGKey.clearCachedKey();
		// Dragging from y 10 to 900 on the list's parent performs the pull-down; the wait ends
		// once the cache is refilled and the list shows as many rows as before.
		drag((View) list.getParent(), 10, 900, () -> IPUGKey.getCachedKeys() != null && rows(list) == cached.length);
	}

	@Test
	public void grantKeyToPhoneUntilPickedDate() throws Exception {
		BoutiqueBuyActivity keyPage = keyPage(home(login(PHONE, PASSWORD)));
		IPUGKeyInfo key = IPUGKey.getCachedKeys()[0];
		View page = fragment(keyPage, AppUserFragment.class).getView();
		// day adds days to the parsed date, so an expiry of 2030-01-02 gives 2030-01-03, one day
		// past the key's own limit, and until is seven days from now.
		Calendar late = day(key.expireDate, 1), until = day(null, 7);
		page.findViewById(R.id.ll_time).performClick();
		pickDate(late);
		// A date later than the key's expiry is refused with a toast, and the picker must be
		// opened again.
		assertEquals("有效期不能晚于门禁授权本身的有效期", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.ll_time).performClick();
		pickDate(until);
		// The page shows the picked date with dots, while the server stores it with dashes.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(until.getTime()), ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
		// A phone number unknown to the server, so the first user found for it can only be the one
		// this grant creates.
		final String phone = newPhone();
		((TextView) page.findViewById(R.id.et_phone)).setText(phone);
		page.findViewById(R.id.btn_authorization).performClick();
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		final String date = new SimpleDateFormat("yyyy-MM-dd").format(until.getTime());
		// The grant is stored on the server asynchronously, so this polls until the new user
		// exists and their first key names the same door with the picked expiry.
		waitFor("the key given to " + phone, () -> {
			JSONArray user = keyServer("user/mobile/" + phone);
			if (user.length() == 0)
				return false;
			JSONObject k = keyServer("user/perm/user/" + user.getJSONObject(0).getInt("id")).getJSONObject(0);
			return k.getString("door_name").equals(key.doorName) && k.getString("door_open_expire_date").equals(date);
		});
	}

	@Test
	public void guestQrCodeForPickedDateIsShared() throws Exception {
		BoutiqueBuyActivity keyPage = keyPage(home(login(PHONE, PASSWORD)));
		int keyId = IPUGKey.getCachedKeys()[0].id;
		// Switches the key page to the guest-code tab; idling the looper lets the fragment appear
		// before it is looked up.
		keyPage.findViewById(R.id.rb_sales_promotion).performClick();
		ShadowLooper.idleMainLooper();
		View page = fragment(keyPage, TemporaryCodeFragment.class).getView();
		Calendar tomorrow = day(null, 1);
		page.findViewById(R.id.ll_time).performClick();
		pickDate(tomorrow);
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(tomorrow.getTime()), ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
		page.findViewById(R.id.btn_generate).performClick();
		// Generating draws the code into the image view and writes it to qrcode.jpg in the app's
		// files directory.
		assertNotNull(((ImageView) page.findViewById(R.id.iv_code)).getDrawable());
		File picture = keyPage.getFileStreamPath("qrcode.jpg");
		assertTrue(picture.length() > 0);
		page.findViewById(R.id.btn_send).performClick();
		// The started intent carries the real send intent in EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(keyPage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Calendar months count from 0, hence the +1 before asking Native for the expected code.
		String qr = guard("transformQr", keyId, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
		// The shared stream is the picture's file URI plus "?_" and the code's first four
		// characters.
		assertEquals(Uri.fromFile(picture) + "?_" + qr.substring(0, 4), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	/** IPUG.handleMessage: the first link to open ends the attempt; a failure only once both links have reported. */
	@Test
	public void openResultMergesBothLinks() throws Exception {
		home(login(PHONE, PASSWORD));
		// Collects every open-finished broadcast so each attempt's result can be checked in order.
		final List<Intent> results = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				results.add(i);
			}
		}, new IntentFilter(IPUG.OpenFinishedAction));
		// The handler that both links report to, read reflectively from IPUG.
		Handler links = ReflectionHelpers.getStaticField(IPUG.class, "handler");
		assertTrue(IPUG.openGuard());
		// A Bluetooth failure alone ends nothing while the WiFi link is still pending.
		report(links, 1, 0, 0);
		assertEquals(0, results.size());
		report(links, 101, 1, 2);
		// The WiFi success with key 2 ends the attempt: result true, link 2 and key 2.
		assertEquals(Arrays.asList(true, 2, 2), result(results, 1));
		assertTrue(IPUG.openGuard());
		report(links, 101, 0, 0);
		// With WiFi failed first, still no second broadcast until Bluetooth reports.
		assertEquals(1, results.size());
		report(links, 1, 0, 0);
		// Both links failed, so the second result is false.
		assertEquals(false, result(results, 2).get(0));
		assertTrue(IPUG.openGuard());
		report(links, 1, 1, 1);
		report(links, 101, 1, 2);
		// Bluetooth opens first with key 1 (link 1), and the later WiFi success adds no fourth
		// broadcast, since result checks the list holds exactly three.
		assertEquals(Arrays.asList(true, 1, 1), result(results, 3));
	}

	/** IPUGKeyInfo/KeyDownloadCallback: server names to the cached list, "app" keys only, the flag as boolean or number, auths replaced. */
	@Test
	public void keyParsing() throws Exception {
		home(login(PHONE, PASSWORD));
		// The callback is built by reflection and fed a response directly, bypassing the network.
		ResponseCallback download = ReflectionHelpers.callConstructor(Class.forName("cn.dranoren.guard.KeyDownloadCallback").asSubclass(ResponseCallback.class));
		// Three entries: a numeric transfer flag, a boolean false flag, and a non-"app" entry that
		// must be dropped.
		download.onResponse(new Response(200, "", new JSONArray("["
				+ "{id:7,door_name:'东门',location_address:'花园',door_transfer_perm:1,door_open_expire_date:'2030-01-02',auth_type:'app',location:3,door:4,grantkey:'g7'},"
				+ "{id:8,door_name:'北门',location_address:'花园',door_transfer_perm:false,door_open_expire_date:'2030-02-03',auth_type:'app',location:3,door:5,grantkey:'g8'},"
				+ "{id:9,door_name:'车库',location_address:'花园',door_transfer_perm:true,door_open_expire_date:'2030-01-02',auth_type:'card',location:3,door:6,grantkey:'g9'}]")));
		IPUGKeyInfo[] keys = IPUGKey.getCachedKeys();
		// The "card" entry is filtered out, leaving two keys.
		assertEquals(2, keys.length);
		IPUGKeyInfo k = keys[0];
		// A transfer flag of 1 is read as true.
		assertEquals(Arrays.asList(7, "东门", "花园", true, "2030-01-02", "app", 3, 4),
				Arrays.asList(k.id, k.doorName, k.location, k.transferPerm, k.expireDate, k.type, k.loc, k.doo));
		assertEquals(Arrays.asList(8, false, "2030-02-03", 5), Arrays.asList(keys[1].id, keys[1].transferPerm, keys[1].expireDate, keys[1].doo));
		// A QR code exists only for a cached key: 8 yields one, while 9 (filtered out) and 1
		// (never sent) yield an empty string.
		assertFalse(IPUGKey.getQrForCachedKey(8, 2030, 1, 1).isEmpty());
		assertEquals("", IPUGKey.getQrForCachedKey(9, 2030, 1, 1));
		assertEquals("", IPUGKey.getQrForCachedKey(1, 2030, 1, 1));
	}

	/** AdvDataParser and BleScanCallback: the door service advertised (16 or 128-bit), from a cached key's door or its location's category. */
	@Test
	public void advertisementMatch() throws Exception {
		HomePageActivity home = home(login(PHONE, PASSWORD));
		IPUGKeyInfo key = IPUGKey.getCachedKeys()[0];
		click(home, R.id.iv_openGuard);
		// The tap registers the scan callback, which is then driven directly.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		BluetoothDevice door = adapter.getRemoteDevice(address(0, key.loc, key.doo));
		BluetoothDevice stranger = adapter.getRemoteDevice("11:22:33:44:55:66");
		// Mode 1 with door 0 builds the location-wide address that matches through the location
		// rather than a single door.
		BluetoothDevice category = adapter.getRemoteDevice(address(1, key.loc, 0));
		// Neither of the first two advertisements is the accepted form, and the third comes from
		// an unknown address, so none may start a connection; the checks below cover all of these
		// scans.
		scan.onLeScan(door, -60, new byte[] {3, 3, (byte) 0xE0, (byte) 0xFF});
		scan.onLeScan(door, -60, new byte[] {2, 1, 6, 5, 3, (byte) 0xF0, (byte) 0xFF});
		scan.onLeScan(stranger, -60, ADV);
		// no cached key (as after logout): nothing to match
		IPUGKey.clearCachedKey();
		// With the cache empty even the key's own door must be ignored.
		scan.onLeScan(door, -60, ADV);
		assertTrue(shadowOf(door).getBluetoothGatts().isEmpty());
		assertTrue(shadowOf(stranger).getBluetoothGatts().isEmpty());
		IPUGKey.downloadKeys();
		waitFor("the keys", () -> IPUGKey.getCachedKeys() != null);
		// An advertisement carrying the door service as a 128-bit UUID.
		final byte[] adv128 = {17, 7, (byte) 0xFB, 0x34, (byte) 0x9B, 0x5F, (byte) 0x80, 0, 0, (byte) 0x80, 0, 0x10, 0, 0, (byte) 0xF0, (byte) 0xFF, 0, 0};
		output(() -> {
			scan.onLeScan(category, -60, adv128);
			assertEquals(1, shadowOf(category).getBluetoothGatts().size());
			// A match stops scanning, which leaves no scan callback registered.
			assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		}, Pattern.quote("[door] opened with key " + key.id + " (ble android public)"));
	}

	// ------------------------------------------------------------ helpers

	/** Builds the home page the login started and waits for its door keys. */
	static HomePageActivity home(Intent intent) throws Exception {
		// Waiting for the keys-received toast guarantees the key cache is filled when this
		// returns.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		waitForToast("已获取到门禁钥匙");
		return home;
	}

	/** My keys → the first key's 授权 → the grant / guest code screen. */
	static BoutiqueBuyActivity keyPage(HomePageActivity home) throws Exception {
		// Opens the key list, whose intent is then built into its own activity.
		click(home, R.id.ll_radio);
		GrantAuthorizationActivity mine = Robolectric.buildActivity(GrantAuthorizationActivity.class, waitForStarted(home)).setup().get();
		// The authorization button of the first row starts the grant screen.
		assertTrue(row(list(mine, R.id.lv_sales_promotion), 0).findViewById(R.id.btn_authorization).performClick());
		return Robolectric.buildActivity(BoutiqueBuyActivity.class, waitForStarted(mine)).setup().get();
	}

	/** The day after the given yyyy-MM-dd (today when null) plus some days. */
	static Calendar day(String from, int plus) throws Exception {
		Calendar c = Calendar.getInstance();
		// A null date starts from the current moment, time of day included.
		if (from != null)
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(from));
		c.add(Calendar.DAY_OF_MONTH, plus);
		return c;
	}

	/** Sets the shown date picker to the day and confirms (确定). */
	static void pickDate(Calendar day) {
		// The picker is the latest popup window; the layout is read by position.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) root.getChildAt(1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick());
	}

	/** A door address whose octets 1..4 are bytes 5..2 of Native.transformAddr. */
	static String address(int mode, int loc, int door) throws Exception {
		// Native.transformAddr gives the bytes for mode, location and door.
		byte[] a = guard("transformAddr", mode, loc, door);
		// Bytes 5 down to 2 become the first four octets, and the last two are fixed; for example
		// a[2..5] = 01 02 03 04 gives 04:03:02:01:5A:A5. %02X prints a negative byte as its
		// unsigned value, so 0xF0 gives F0.
		return String.format("%02X:%02X:%02X:%02X:5A:A5", a[5], a[4], a[3], a[2]);
	}

	/** Calls the native stand-in (cn.dranoren.guard.Native) with int arguments. */
	static <T> T guard(String method, int... args) throws Exception {
		// Each argument is declared as a primitive int, so the reflective lookup finds methods
		// taking int rather than Integer.
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = ClassParameter.from(int.class, args[i]);
		return ReflectionHelpers.callStaticMethod(Class.forName("cn.dranoren.guard.Native"), method, params);
	}

	/** The data array the key server answers for a GET. */
	static JSONArray keyServer(String path) throws Exception {
		// The server answers GET requests with an object whose "data" array holds the records.
		return new JSONObject(get(HttpUrlConfig.BASEHOST + path)).getJSONArray("data");
	}

	/** The door's GATT service with its writable command characteristic (0xFFF1). */
	static BluetoothGattService doorService() {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The app writes the open command to the writable characteristic 0xFFF1.
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		return service;
	}

	/** A link's report to IPUG's handler, as BleScanner (what 1) and WifiConnector (what 101) post it. */
	static void report(Handler links, int what, int opened, int keyId) {
		// The opened flag goes in arg1 and the key id in arg2.
		links.sendMessage(links.obtainMessage(what, opened, keyId));
		// Running the main looper delivers the message before the caller makes its assertions.
		ShadowLooper.idleMainLooper();
	}

	/** The n-th open result (1-based, and the last one): result, link, key ID. */
	static List<Object> result(List<Intent> results, int n) {
		// The size check makes the n-th result also the last, so no extra broadcast slipped in.
		assertEquals(n, results.size());
		Intent i = results.get(n - 1);
		// Missing extras read as false and 0.
		return Arrays.<Object>asList(i.getBooleanExtra("result", false), i.getIntExtra("extra", 0), i.getIntExtra("keyId", 0));
	}

	/** IPUG: an open whose scan and WiFi attempt both fail to start ends at once, so the door icon and the next open work again; a late disconnect of a collected scanner is dropped. */
	@Test
	public void openThatStartsNoLinkEndsAndLostScannerIsIgnored() throws Exception {
		HomePageActivity home = home(login(PHONE, PASSWORD));
		ContentResolver settings = home.getContentResolver();
		// Airplane mode on and WiFi off keep either link from starting.
		Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
		((WifiManager) home.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		click(home, R.id.iv_openGuard);
		// The icon is clickable again right after the tap, so the attempt ended without waiting
		// for any timeout.
		assertTrue(home.findViewById(R.id.iv_openGuard).isClickable());
		Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 0);
		// With airplane mode off a new open starts and registers one scan.
		assertTrue(IPUG.openGuard());
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		Handler state = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(IPUG.class, "bleLink"), "stateHandler");
		((WeakReference<?>) ReflectionHelpers.getField(state, "ref")).clear();
		// The late state message must be dropped without an exception; reaching the end of the
		// test is the check.
		state.sendMessage(state.obtainMessage(1, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	/** GuardComm.post: the JSON body goes out as UTF-8, so text outside Latin-1 reaches the key server intact. */
	@Test
	public void postedJsonKeepsChineseText() throws Exception {
		home(login(PHONE, PASSWORD));
		int keyId = IPUGKey.getCachedKeys()[0].id;
		// The comment text is Chinese, so any non-UTF-8 encoding of the body would garble it.
		JSONObject log = new JSONObject().put("perm_id", keyId).put("comment", "蓝牙开门");
		// The server's log line must show the comment unchanged next to the key id.
		output(() -> ReflectionHelpers.callStaticMethod(Class.forName("cn.dranoren.guard.GuardComm"), "post", ClassParameter.from(String.class, "/syslog"),
				ClassParameter.from(String.class, "opendoor"), ClassParameter.from(JSONObject.class, log)), Pattern.quote("[door] opened with key " + keyId + " (蓝牙开门)"));
	}
}
