/*
 * Robolectric tests for the repair screens: the home-repair form, the quick report tab, my
 * repairs, history, detail, photo viewers and rating, with results read back from the server's
 * center routes. Photos enter a form through camera() and album(), which answer the form's
 * startActivityForResult calls by hand; the forms share the static count Constant.SELECTIMAGES,
 * cap their grid at four photos and keep the ADD tile last while there is room. Uploads run on the
 * pool inside the form's uploadFile object, which uploads() swaps for a gated single-thread
 * executor so that their order and end are predictable. New reports are made by PHONE3; the
 * listing and rating tests read the repairs already held for PHONE.
 */
package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.main.IndividualRepairActivity;
import cn.dranoren.app.tnwy.main.ReadilyShootFragment;
import cn.dranoren.app.tnwy.mine.EstimateActivity;
import cn.dranoren.app.tnwy.mine.MyRepairActivity;
import cn.dranoren.app.tnwy.mine.OrderingFragment;
import cn.dranoren.app.tnwy.mine.RepairDetailActivity;
import cn.dranoren.app.tnwy.mine.RepairRecordActivity;
import cn.dranoren.app.tnwy.mine.ScanImageActivity;
import cn.dranoren.app.tnwy.myview.LoadingDialog;
import cn.dranoren.app.tnwy.myview.RegistDialog;
import cn.dranoren.app.tnwy.photo.LookBigActivity;
import cn.dranoren.app.tnwy.property.PhotoAlbumActivity;
import cn.dranoren.app.tnwy.property.PhotoDialog;
import cn.dranoren.app.tnwy.util.Constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Repair jobs: home repair and quick report with photos, my repairs, history, detail, photos, rating. */
public class RepairJobsTest extends AppTestBase {
	/**
	 * Account used for new reports; each test reads its newest report as row 0 of
	 * center/repairlist.
	 */
	private static final String PHONE3 = "13700000000";
	/**
	 * The item a photo grid holds for the add tile; photos() drops it to leave only photo paths.
	 */
	private static final String ADD = "0x11@type_add";
	/**
	 * Bumped by every jpeg() call so each picture gets its own red level and any two photos differ
	 * in bytes.
	 */
	private static int shots;

	@Before
	public void albumPictures() throws Exception {
		// Before each test, five distinct JPEG files in the cache folder are added to ALBUM, the
		// pictures the album screen lists.
		media();
		for (int i = 0; i < 5; i++)
			ALBUM.add(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + i + ".jpg")).getAbsolutePath());
	}

	@Test
	public void homeRepairUploadsEachPhotoThenPostsAndClearsTheForm() throws Exception {
		HomePageActivity home = home(PHONE3);
		click(home, R.id.tv_four);
		IndividualRepairActivity a = open(IndividualRepairActivity.class, waitForStarted(home));
		String address = user().getUserInfo().getAddressdetail();
		// The address starts filled with the user's stored address detail and is kept after the
		// submit.
		assertEquals(address, text(a, R.id.et_address));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.photo_gridview);
		// One camera shot and one album picture give two photos, both uploaded on submit.
		camera(a, grid);
		album(a, grid, 1);
		List<String> sent = photos(grid);
		assertEquals(2, sent.size());
		type(a, R.id.et_content, "阳台晾衣架断了");
		click(a, R.id.btn_submit);
		// The form clears only once the confirmation tip has appeared and been dismissed.
		confirmTip();
		assertEquals("", text(a, R.id.et_content));
		assertEquals(address, text(a, R.id.et_address));
		assertEquals(Arrays.asList(ADD), items(grid));
		// the server holds the report with both uploaded photos
		JSONObject row = new JSONObject(api("center/repairlist&page=1")).getJSONArray("list").getJSONObject(0);
		assertEquals("阳台晾衣架断了", row.getString("content"));
		// Type "2" is the home-repair kind; the quick report below stores "1".
		assertEquals("2", row.getString("type"));
		assertEquals("1", row.getString("statue"));
		JSONArray pics = new JSONObject(api("center/repairdetail&rid=" + row.getString("rid"))).getJSONArray("pic");
		// byte[] compares by identity, so each file's bytes become a string with Arrays.toString
		// and both sides are compared as sets, ignoring order.
		Set<String> local = new HashSet<String>(), served = new HashSet<String>();
		for (String path : sent)
			local.add(Arrays.toString(Files.readAllBytes(new File(path).toPath())));
		for (int i = 0; i < pics.length(); i++)
			served.add(Arrays.toString(fetch(pics.getString(i))));
		assertEquals(local, served);
	}

	@Test
	public void quickReportFromTabThreeNeedsAddressAndText() throws Exception {
		HomePageActivity home = home(PHONE3);
		click(home, R.id.tab3_layout);
		ReadilyShootFragment f = fragment(home, ReadilyShootFragment.class);
		View v = f.getView();
		// Unlike the home form, this address starts empty.
		assertEquals("", ((TextView) v.findViewById(R.id.et_address)).getText().toString());
		((TextView) v.findViewById(R.id.et_content)).setText("路灯不亮");
		// The address is checked first: content alone is not enough.
		submitShows(v, "请输入地址");
		((TextView) v.findViewById(R.id.et_address)).setText("7幢门口");
		((TextView) v.findViewById(R.id.et_content)).setText("  ");
		// Blank content is refused like empty content.
		submitShows(v, "请输入故障描述");
		((TextView) v.findViewById(R.id.et_content)).setText("7幢门口路灯不亮");
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.photo_gridview);
		camera(home, grid);
		// the home repair form resets the shared photo count; this form still stops at four
		click(home, R.id.tab1_layout);
		click(home, R.id.tv_four);
		open(IndividualRepairActivity.class, waitForStarted(home));
		click(home, R.id.tab3_layout);
		ShadowToast.reset();
		// With one photo in place the album accepts only three more, shows the cap toast, and the
		// grid ends at four photos with no add tile.
		album(home, grid, 4);
		assertTrue(ShadowToast.showedToast("最多选择3张图片"));
		assertEquals(4, items(grid).size());
		assertFalse(items(grid).contains(ADD));
		v.findViewById(R.id.btn_submit).performClick();
		confirmTip();
		assertEquals("", ((TextView) v.findViewById(R.id.et_address)).getText().toString());
		assertEquals("", ((TextView) v.findViewById(R.id.et_content)).getText().toString());
		assertEquals(Arrays.asList(ADD), items(grid));
		JSONObject row = new JSONObject(api("center/repairlist&page=1")).getJSONArray("list").getJSONObject(0);
		assertEquals("7幢门口路灯不亮", row.getString("content"));
		assertEquals("1", row.getString("type"));
		// All four photos reach the server with the quick report.
		assertEquals(4, new JSONObject(api("center/repairdetail&rid=" + row.getString("rid"))).getJSONArray("pic").length());
	}

	@Test
	public void photoListKeepsTheAddTileLastAndStopsAtFourPhotos() throws Exception {
		IndividualRepairActivity a = Robolectric.buildActivity(IndividualRepairActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.photo_gridview);
		assertEquals(Arrays.asList(ADD), items(grid));
		// The add tile has no delete icon; photos do.
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.iv_delete).getVisibility());
		camera(a, grid);
		assertEquals(ADD, items(grid).get(1));
		assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.iv_delete).getVisibility());
		// The shared count follows the photos in the grid, not counting the add tile.
		assertEquals(1, Constant.SELECTIMAGES);
		ShadowToast.reset();
		album(a, grid, 4);
		assertTrue(ShadowToast.showedToast("最多选择3张图片"));
		List<String> four = items(grid);
		assertEquals(4, four.size());
		assertFalse(four.contains(ADD));
		assertEquals(4, Constant.SELECTIMAGES);
		// a photo opens full screen at its index
		grid.performItemClick(null, 2, 2);
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(2, big.getIntExtra("i", -1));
		LookBigActivity look = open(LookBigActivity.class, big);
		ViewPager pager = (ViewPager) look.findViewById(R.id.vp_images);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// removing a photo brings the add tile back, last
		row(grid, 0).findViewById(R.id.iv_delete).performClick();
		assertEquals(Arrays.asList(four.get(1), four.get(2), four.get(3), ADD), items(grid));
		assertEquals(3, Constant.SELECTIMAGES);
		grid.performItemClick(null, 1, 1);
		look = open(LookBigActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(3, ((ViewPager) look.findViewById(R.id.vp_images)).getAdapter().getCount());
		// Position 3 is now the add tile, so it opens the PhotoDialog instead of the viewer.
		grid.performItemClick(null, 3, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myRepairsShowTwoTabsAndADetailWithPhotos() throws Exception {
		MyRepairActivity r = myRepairs(home(PHONE));
		final ListView ordering = list(r, R.id.lv_ordering), fixed = list(r, R.id.lv_fixed);
		// Both tabs load on their own; the test goes on once each list has a row.
		waitFor("both tabs", new Callable<Boolean>() {
			public Boolean call() {
				return rows(ordering) > 0 && rows(fixed) > 0;
			}
		});
		// in progress: statue 1-4 only; awaiting comment: 5-6 only
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < rows(ordering); i++)
			states.add(text(row(ordering, i), R.id.tv_state));
		assertTrue(states.toString(), Arrays.asList("未受理", "已受理", "待解决", "解决中").containsAll(states));
		int leak = index(ordering, "卫生间水龙头漏水，需要更换。"), lamp = index(ordering, "5幢楼道灯不亮。");
		assertEquals("未受理", text(row(ordering, leak), R.id.tv_state));
		assertEquals("居家报修", text(row(ordering, leak), R.id.tv_type));
		assertEquals("待解决", text(row(ordering, lamp), R.id.tv_state));
		assertEquals("公区报修", text(row(ordering, lamp), R.id.tv_type));
		for (int i = 0; i < rows(fixed); i++)
			assertTrue(Arrays.asList("已解决", "已完成").contains(text(row(fixed, i), R.id.tv_state)));
		int done = index(fixed, "小区南门台阶破损。");
		assertEquals("已完成", text(row(fixed, done), R.id.tv_state));
		// A rated repair shows no rate button; INVISIBLE keeps its space in the row.
		assertEquals(View.INVISIBLE, row(fixed, done).findViewById(R.id.btn_estimate).getVisibility());
		// the next page of the in-progress tab is empty: the list stays
		int n = rows(ordering);
		ShadowToast.reset();
		fragment(r, OrderingFragment.class).onPullUpToRefresh(null);
		waitForToast("数据加载完毕");
		assertEquals(n, rows(ordering));
		// Checking the second tab's radio button moves the pager to page 1.
		r.findViewById(R.id.rb_fixed).performClick();
		assertEquals(1, ((ViewPager) r.findViewById(R.id.vp_repair)).getCurrentItem());
		// a row opens its detail; a photo opens the viewer
		RepairDetailActivity d = detail(r, ordering, lamp);
		assertEquals("待解决", text(d, R.id.tv_state));
		assertEquals("随手拍报修", text(d, R.id.tv_type));
		assertEquals("5幢楼道灯不亮。", text(d, R.id.tv_detail));
		assertTrue(text(d, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, d.findViewById(R.id.btn_estimate).getVisibility());
		LinearLayout photos = (LinearLayout) d.findViewById(R.id.ll_photo);
		// Two photo views; tapping the second starts ScanImageActivity with both URLs, opened at
		// index 1.
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		Intent scan = shadowOf(d).getNextStartedActivity();
		assertEquals(2, scan.getStringArrayListExtra("list").size());
		ScanImageActivity s = open(ScanImageActivity.class, scan);
		ViewPager pager = (ViewPager) s.findViewById(R.id.vp_images);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// a rated repair shows its comment
		d = detail(r, fixed, done);
		assertEquals("已完成", text(d, R.id.tv_state));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_estimate).getVisibility());
		assertEquals("修得很快，师傅很专业。", text(d, R.id.tv_estimate));
	}

	@Test
	public void resolvedRepairIsRatedFromItsRowOrItsDetail() throws Exception {
		MyRepairActivity r = myRepairs(home(PHONE));
		final ListView fixed = list(r, R.id.lv_fixed);
		waitFor("the awaiting-comment tab", new Callable<Boolean>() {
			public Boolean call() {
				return rows(fixed) > 0;
			}
		});
		// from the row's button
		int socket = index(fixed, "客厅插座没电。");
		assertEquals("已解决", text(row(fixed, socket), R.id.tv_state));
		View button = row(fixed, socket).findViewById(R.id.btn_estimate);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		EstimateActivity e = open(EstimateActivity.class, waitForStarted(r));
		ShadowToast.reset();
		// An empty comment is refused with a toast.
		click(e, R.id.ll_title_right);
		assertTrue(ShadowToast.showedToast("请输入评价内容"));
		rate(e, "师傅很准时");
		// The row in the list updates to completed and hides its button without reopening the
		// screen.
		assertEquals("已完成", text(row(fixed, socket), R.id.tv_state));
		assertEquals(View.INVISIBLE, row(fixed, socket).findViewById(R.id.btn_estimate).getVisibility());
		// from the detail
		int lift = index(fixed, "3幢电梯按钮失灵。");
		RepairDetailActivity d = detail(r, fixed, lift);
		assertEquals("已解决", text(d, R.id.tv_state));
		// The detail's button finishes the detail and starts the rating screen.
		click(d, R.id.btn_estimate);
		assertTrue(d.isFinishing());
		rate(open(EstimateActivity.class, shadowOf(d).getNextStartedActivity()), "电梯已修好");
		assertEquals("已完成", text(row(fixed, lift), R.id.tv_state));
		d = detail(r, fixed, lift);
		assertEquals("已完成", text(d, R.id.tv_state));
		assertEquals("电梯已修好", text(d, R.id.tv_estimate));
		assertEquals(View.GONE, d.findViewById(R.id.btn_estimate).getVisibility());
		// a completed repair cannot be rated again
		e = open(EstimateActivity.class, new Intent(r, EstimateActivity.class).putExtra("rid", d.getIntent().getIntExtra("rid", 0)));
		type(e, R.id.et_estimate, "再评一次");
		click(e, R.id.ll_title_right);
		waitForToast("该报修暂不能评价");
		assertFalse(e.isFinishing());
	}

	@Test
	public void repairHistoryIsPagedAndOpensTheDetail() throws Exception {
		HomePageActivity home = home(PHONE3);
		// Eleven home repairs posted straight to the server, one more than the ten rows of a page.
		for (int i = 1; i <= 11; i++)
			assertEquals(1, post("property/repair", "type=2&pid=&address=" + enc("5幢1单元1201室") + "&content=" + enc("历史报修" + i)).getInt("state"));
		click(home, R.id.tab4_layout);
		click(home, R.id.rl_repair_record);
		RepairRecordActivity h = open(RepairRecordActivity.class, waitForStarted(home));
		final ListView lv = list(h, R.id.lv_repair_record);
		waitFor("page 1", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 10;
			}
		});
		// Newest first: the last one posted is row 0, and the first one posted becomes row 10 on
		// page 2.
		assertEquals("历史报修11", text(row(lv, 0), R.id.tv_title));
		assertEquals("未受理", text(row(lv, 0), R.id.tv_state));
		h.onPullUpToRefresh(null);
		waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) > 10;
			}
		});
		assertEquals("历史报修1", text(row(lv, 10), R.id.tv_title));
		// A pull-down reloads from page 1, leaving only its ten rows.
		h.onPullDownToRefresh(null);
		waitFor("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 10;
			}
		});
		RepairDetailActivity d = detail(h, lv, 0);
		assertEquals("历史报修11", text(d, R.id.tv_detail));
		assertEquals("未受理", text(d, R.id.tv_state));
		assertEquals("居家报修", text(d, R.id.tv_type));
		// Posted without photos, the detail shows none.
		assertEquals(0, ((LinearLayout) d.findViewById(R.id.ll_photo)).getChildCount());
	}

	// ---------------------------------------------------------------- helpers

	private static HomePageActivity home(String phone) throws Exception {
		// Every account used here logs in with PASSWORD.
		return Robolectric.buildActivity(HomePageActivity.class, login(phone, PASSWORD)).setup().get();
	}

	private static MyRepairActivity myRepairs(HomePageActivity home) throws Exception {
		click(home, R.id.tab4_layout);
		click(home, R.id.rl_repair);
		return open(MyRepairActivity.class, waitForStarted(home));
	}

	/**
	 * Reset first so the assertion sees only this click's toast.
	 */
	private static void submitShows(View form, String message) {
		ShadowToast.reset();
		form.findViewById(R.id.btn_submit).performClick();
		assertTrue(message, ShadowToast.showedToast(message));
	}

	/** A small real JPEG, of a colour of its own. */
	private static File jpeg(File file) throws Exception {
		// Red is ++shots mod 256, e.g. the third call gives rgb(3, 120, 200).
		return picture(file, Color.rgb(++shots % 256, 120, 200));
	}

	private static void tapAddTile(AdapterView<?> grid, int choice) {
		List<String> items = items(grid);
		// The add tile comes after the photos, so its position is looked up instead of fixed.
		grid.performItemClick(null, items.indexOf(ADD), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PhotoDialog);
		dialog.findViewById(choice).performClick();
	}

	/** Takes a photo: the camera writes the file it was handed and answers request 18. */
	private static void camera(Activity host, AdapterView<?> grid) throws Exception {
		int before = photos(grid).size();
		tapAddTile(grid, R.id.tv_takePhoto);
		ShadowActivity.IntentForResult cam = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// Masked to the low 16 bits because a request started from a support Fragment carries the
		// fragment's index in the upper bits of the code the activity sees.
		assertEquals(18, cam.requestCode & 0xffff);
		// Writes a real JPEG at the path the camera intent named, so the result handler finds a
		// file there.
		jpeg(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(host).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Runs the work posted to the main thread so the grid is updated before it is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, photos(grid).size());
	}

	/** Ticks the first n pictures in the album screen the form started (request 1) and hands its answer back. */
	private static void album(Activity host, AdapterView<?> grid, int n) throws Exception {
		tapAddTile(grid, R.id.tv_picPhoto);
		ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		// Same masking as for the camera; the album uses request 1.
		assertEquals(1, pick.requestCode & 0xffff);
		PhotoAlbumActivity album = open(PhotoAlbumActivity.class, pick.intent);
		AdapterView<?> pictures = (AdapterView<?>) album.findViewById(R.id.photo_gridview);
		for (int i = 0; i < n; i++)
			pictures.performItemClick(null, i, i);
		click(album, R.id.ll_title_right);
		// The album's own result code and intent are handed to the host as its result.
		shadowOf(host).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static List<String> items(AdapterView<?> grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add((String) grid.getAdapter().getItem(i));
		return out;
	}

	private static List<String> photos(AdapterView<?> grid) {
		List<String> out = items(grid);
		out.remove(ADD);
		return out;
	}

	private static void confirmTip() throws Exception {
		// The tip shows only after uploads and the post finish, so it is polled for.
		waitFor("the repair_tip dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof RegistDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.repair_tip), ((TextView) tip.findViewById(R.id.tv_info)).getText().toString());
		tip.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static int index(ListView lv, String title) {
		for (int i = 0; i < rows(lv); i++)
			if (title.equals(text(row(lv, i), R.id.tv_title)))
				return i;
		throw new AssertionError("no row " + title);
	}

	/** Taps a list row (position 0 is the pull header) and opens the detail it starts, once loaded. */
	private static RepairDetailActivity detail(Activity from, ListView lv, int i) throws Exception {
		// i + 1 skips the pull header.
		lv.performItemClick(null, i + 1, 0);
		final RepairDetailActivity d = open(RepairDetailActivity.class, waitForStarted(from));
		waitFor("the repair detail", new Callable<Boolean>() {
			public Boolean call() {
				// The detail loads asynchronously; a non-empty state label means its data arrived.
				return text(d, R.id.tv_state).length() > 0;
			}
		});
		return d;
	}

	private static void rate(EstimateActivity e, String comment) throws Exception {
		type(e, R.id.et_estimate, comment);
		// The counter shows typed length over the 50-character limit, e.g. "师傅很准时" gives 5/50.
		assertEquals(comment.length() + "/50", text(e, R.id.tv_length));
		ShadowToast.reset();
		click(e, R.id.ll_title_right);
		waitForToast("评价成功");
		assertTrue(e.isFinishing());
	}

	private static JSONObject post(String route, String form) throws Exception {
		// Posts straight to the server without the app: the URL is BASEURL plus "r=default/" and
		// the route, the body is auth() joined by & to the url-encoded fields.
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUrlConfig.BASEURL + "r=default/" + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write((auth() + "&" + form).getBytes("UTF-8"));
		return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
	}

	@Test
	public void failedReloadsOfRepairListsEndTheirSpinner() throws Exception {
		HomePageActivity home = home(PHONE);
		MyRepairActivity r = myRepairs(home);
		final ListView ordering = list(r, R.id.lv_ordering), fixed = list(r, R.id.lv_fixed);
		waitFor("both tabs", () -> rows(ordering) > 0 && rows(fixed) > 0);
		click(home, R.id.rl_repair_record);
		RepairRecordActivity h = open(RepairRecordActivity.class, waitForStarted(home));
		final ListView history = list(h, R.id.lv_repair_record);
		waitFor("the history", () -> rows(history) > 0);
		// lists asked on a route the server does not know: it answers state 0 "未知接口"
		String repair = HttpUrlConfig.MYREPAIR, record = HttpUrlConfig.REPAIRRECORD;
		HttpUrlConfig.MYREPAIR = repair.replace("center/", "center/no");
		HttpUrlConfig.REPAIRRECORD = record.replace("center/", "center/no");
		try {
			// Each list is pulled both ways against the unknown route; the latest toast must be
			// the server's message.
			for (ListView lv : new ListView[] { ordering, fixed, history }) {
				ShadowToast.reset();
				pull(lv, true);
				pull(lv, false);
				assertEquals("未知接口", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			HttpUrlConfig.MYREPAIR = repair;
			HttpUrlConfig.REPAIRRECORD = record;
		}
	}

	@Test
	public void homeRepairKeepsThePhotosWhenAnUploadFailsAndSendsOnlyThisSubmitsIds() throws Exception {
		login(PHONE3, PASSWORD);
		IndividualRepairActivity a = Robolectric.buildActivity(IndividualRepairActivity.class).setup().get();
		type(a, R.id.et_address, "5幢1单元1201室");
		type(a, R.id.et_content, "厨房灯不亮");
		// The activity is both host and form here, since its own uploadFile does the uploads.
		failedUploadKeepsPhotos(a, a, (AdapterView<?>) a.findViewById(R.id.photo_gridview), a.findViewById(R.id.btn_submit));
		// A successful submit resets the shared photo count to 0.
		assertEquals(0, Constant.SELECTIMAGES);
	}

	@Test
	public void quickReportKeepsThePicturesWhenAnUploadFailsAndOutlivesTheScreen() throws Exception {
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class, login(PHONE3, PASSWORD)).setup();
		HomePageActivity home = c.get();
		click(home, R.id.tab3_layout);
		ReadilyShootFragment f = fragment(home, ReadilyShootFragment.class);
		final View v = f.getView();
		TextView address = (TextView) v.findViewById(R.id.et_address), content = (TextView) v.findViewById(R.id.et_content);
		// the keyboard's action button sends no key event
		content.onEditorAction(EditorInfo.IME_ACTION_DONE);
		address.setText("3幢门口");
		content.setText("3幢门口地砖松动");
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.photo_gridview);
		failedUploadKeepsPhotos(home, f, grid, v.findViewById(R.id.btn_submit));
		// the user leaves while a picture is still uploading
		address.setText("3幢门口");
		content.setText("3幢门口地砖又松了");
		// A fresh camera shot so this submit has an upload still to run.
		camera(home, grid);
		// The submit and the screen's destruction both happen while the gate holds the upload, so
		// the upload and its callbacks run after the home screen is gone, and uploads() fails if
		// any of them threw.
		uploads(f, () -> {
			v.findViewById(R.id.btn_submit).performClick();
			c.pause().stop().destroy();
		});
	}

	/** Two photos, the second gone from storage before the submit: its upload fails and both stay. Without it and with a camera shot that came back empty (its upload gives no id), the report holds just the first photo. */
	private static void failedUploadKeepsPhotos(Activity host, Object form, AdapterView<?> grid, final View submit) throws Exception {
		album(host, grid, 2);
		List<String> picked = photos(grid);
		// Deleting the second picked file makes its upload fail.
		assertTrue(new File(picked.get(1)).delete());
		ShadowToast.reset();
		uploads(form, submit::performClick);
		assertTrue(ShadowToast.showedToast("提交失败,请稍后再试"));
		assertEquals(picked, photos(grid));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof LoadingDialog && d.isShowing());
		// Removes the photo whose file is gone.
		row(grid, 1).findViewById(R.id.iv_delete).performClick();
		tapAddTile(grid, R.id.tv_takePhoto);
		ShadowActivity.IntentForResult cam = shadowOf(host).getNextStartedActivityForResult();
		// Writes zero bytes where the camera was told to save, as a shot that came back empty; it
		// still counts as a photo in the grid.
		Files.write(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[0]);
		shadowOf(host).receiveResult(cam.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(2, photos(grid).size());
		uploads(form, submit::performClick);
		confirmTip();
		JSONObject row = new JSONObject(api("center/repairlist&page=1")).getJSONArray("list").getJSONObject(0);
		JSONArray pics = new JSONObject(api("center/repairdetail&rid=" + row.getString("rid"))).getJSONArray("pic");
		// Only the first photo's id is sent, and the server serves exactly its bytes.
		assertEquals(1, pics.length());
		assertArrayEquals(Files.readAllBytes(new File(picked.get(0)).toPath()), fetch(pics.getString(0)));
	}

	/** Runs the step with the form's uploads held until it is over, then going one at a time in grid order; waits until all came back and checks that no callback threw. */
	private static void uploads(Object form, Step submit) throws Exception {
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
		final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
		// One thread, so uploads run one at a time in the order submitted; each thread is recorded
		// and any exception escaping it is collected.
		ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setUncaughtExceptionHandler((th, e) -> thrown.add(e));
			threads.add(t);
			return t;
		});
		// Puts the pool inside the form's uploadFile object by reflection.
		ReflectionHelpers.setField(ReflectionHelpers.getField(form, "uploadFile"), "fixedThreadPool", pool);
		final CountDownLatch gate = new CountDownLatch(1);
		// The first task blocks on the gate, so every upload the step submits queues behind it.
		pool.submit(() -> {
			gate.await();
			return null;
		});
		submit.run();
		gate.countDown();
		// shutdown lets the queued tasks finish but takes no new ones; awaitTermination waits up
		// to 15 seconds.
		pool.shutdown();
		assertTrue(pool.awaitTermination(15, TimeUnit.SECONDS));
		// Joining makes each thread, with its exception handler, fully end before thrown is read.
		for (Thread t : new ArrayList<Thread>(threads))
			t.join();
		// Runs the callbacks the uploads posted to the main thread.
		ShadowLooper.idleMainLooper();
		assertEquals("[]", thrown.toString());
	}

	/** My repairs is closed while a page is on its way: the reply reaches a detached tab and the app carries on. */
	@Test
	public void myRepairsClosedWhileAPageLoads() throws Exception {
		login(PHONE, PASSWORD);
		ActivityController<MyRepairActivity> c = Robolectric.buildActivity(MyRepairActivity.class).setup();
		final ListView ordering = list(c.get(), R.id.lv_ordering);
		waitFor("the in-progress tab", () -> rows(ordering) > 0);
		ShadowToast.reset();
		fragment(c.get(), OrderingFragment.class).onPullUpToRefresh(null);
		// Destroyed right after the pull-up starts; the reply reaches the detached tab and must
		// still show its toast without failing.
		c.pause().stop().destroy();
		waitForToast("数据加载完毕");
	}
}
